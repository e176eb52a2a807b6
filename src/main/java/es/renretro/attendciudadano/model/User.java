package es.renretro.attendciudadano.model;

/**
 * A user as the server identifies it after login.
 */
public class User {
    private String mId;

    public User(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
