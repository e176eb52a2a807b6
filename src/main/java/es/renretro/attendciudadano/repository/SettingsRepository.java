package es.renretro.attendciudadano.repository;

import es.renretro.attendciudadano.model.Settings;

public interface SettingsRepository {

    String TAG = "SettingsRepository";

    /**
     * The council's parameters, with the logged user's own values when there is a session. Null
     * when the request fails.
     */
    Settings getSettings();
}
