package es.renretro.attendciudadano;

import android.app.Application;

import es.renretro.attendciudadano.manager.ManagerLocator;
import es.renretro.attendciudadano.model.Settings;

/**
 * Holds the managers and the council settings loaded at login for the whole app.
 */
public class AttendApplication extends Application {

    private ManagerLocator mManagerLocator;
    /**
     * Defaults until the server's parameters are read by the login screen.
     */
    private Settings mSettings = new Settings();

    @Override
    public void onCreate() {
        super.onCreate();
        mManagerLocator = new ManagerLocator(this);
    }

    public ManagerLocator getManagerLocator() {
        return mManagerLocator;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public void setSettings(Settings settings) {
        mSettings = settings;
    }
}
