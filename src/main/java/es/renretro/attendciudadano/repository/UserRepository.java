package es.renretro.attendciudadano.repository;

import es.renretro.attendciudadano.model.User;

import java.util.Map;

/**
 * The user's account on the council's server.
 */
public interface UserRepository {

    /**
     * Logs in, starting the session. Null when the server refuses or can't be reached.
     */
    User getByUserNameAndPassword(String userName, String password);

    /**
     * Ends the session and drops its cookies.
     */
    void logout();

    /**
     * Null on success, otherwise the error to show.
     */
    String updateParams(Map<String, String> params);

    String register(String email, String name, String language);

    String rememberPassword(String email);
}
