package es.renretro.attendciudadano;

import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.model.LoggedUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SessionTest extends AppTestSupport {

    @Test
    public void logsInKeepingAccountAndLoadingSettings() {
        IssueCollectionActivity collection = login("ana", "ana123");
        AttendApplication app = (AttendApplication) collection.getApplication();
        assertEquals("ana", app.getManagerLocator().getPreferencesManager().getAccount());
        assertEquals("ana123", app.getManagerLocator().getPreferencesManager().getPassword());
        assertEquals("1001", LoggedUser.getInstance().getUserId());
        assertEquals("Ajuntament", app.getSettings().getAppTitle());
        assertTrue(app.getSettings().isNotificationsEnabled());
    }
}
