/*
 * Drives MainActivity's login form against the server. Empty fields are refused before any
 * request, with a toast per case; a good pair stores the session, the provider's logo file and the
 * provider table, then starts the drawer; a wrong password or an installer with no provider keeps
 * the login screen. Further cases cover URL characters in the password, a provider without a logo,
 * skipping the form when a session is saved, and logout from the support ticket page clearing the
 * session and providers.
 */
package com.norvilix.gpsinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import com.norvilix.gpsinstaller.helper.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Log in, stay logged in, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppDriver {

    private View loginScreen() {
        return launch(MainActivity.class, null).getWindow().getDecorView();
    }

    private void logInAs(View screen, String email, String password) {
        type(screen, R.id.email_address, email);
        type(screen, R.id.PassText, password);
        click(screen, R.id.LoginButton);
    }

    @Test
    public void anEmptyFieldGivesItsOwnToast() {
        View screen = loginScreen();
        // Each case leaves a different mix of fields empty; none may start an activity, which
        // nextStarted checks after the loop.
        String[][] cases = {{"", "", "Please enter user name and password!"},
                {"", PASSWORD, "Please enter user name"}, {EMAIL, "", "Please enter password"}};
        for (String[] c : cases) {
            logInAs(screen, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(nextStarted());
    }

    @Test
    public void aGoodPairSavesTheSessionLogoAndProvidersAndOpensTheDrawer() {
        View screen = loginScreen();
        logInAs(screen, EMAIL, PASSWORD);
        waitForStart(NavigationDrawerActivity.class);

        assertTrue(app() instanceof GpsContexs);
        SessionManager session = new SessionManager(app());
        assertTrue(session.isLoggedIn());
        // The stored provider id is read back under SessionManager's own key constant.
        assertEquals("10", session.getUserDetails().get(session.constTheMainPID));
        // The logo is written to a hidden folder on external storage; a non-zero length shows
        // bytes were saved.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".norvilix/logo1.png").length() > 0);
        Map<String, String> providers = new DatabaseHandler(app()).getProviderTableValues();
        assertEquals("North Star Transport", providers.get("11"));
        assertEquals("City Cabs", providers.get("12"));
        // The size check rules out rows beyond the two named.
        assertEquals(2, providers.size());
    }

    @Test
    public void aWrongPairOrAnInstallerWithoutProviderStaysOnTheLoginScreen() {
        View screen = loginScreen();
        String[][] cases = {{EMAIL, "wrong"}, {"pending@example.com", "secret3"}};
        for (String[] c : cases) {
            // Reset each round, so the wait needs a new toast and not the one from the previous
            // case.
            ShadowToast.reset();
            logInAs(screen, c[0], c[1]);
            // Waiting for the enabled button and a fresh toast covers the whole round trip before
            // the text is checked.
            waitFor(() -> enabled(screen, R.id.LoginButton) && ShadowToast.shownToastCount() > 0);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wrong Credentials, "));
        }
        assertNull(nextStarted());
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void aPasswordWithUrlCharactersOrAProviderWithoutLogoLogsIn() {
        String[][] cases = {{"fleet@example.com", "pa/ss#1?"}, {"nologo@example.com", "secret4"}};
        for (String[] c : cases) {
            // Clearing the saved session first stops the second case from going straight to the
            // drawer on the first case's login.
            new SessionManager(app()).editor.clear().commit();
            logInAs(loginScreen(), c[0], c[1]);
            waitForStart(NavigationDrawerActivity.class);
            // The test expects provider id 20 to be stored for both accounts.
            assertEquals("20", new SessionManager(app()).getUserDetails().get("mainPID"));
        }
    }

    @Test
    public void aSavedSessionGoesStraightToTheDrawer() {
        // createLoginSession takes the password before the email.
        new SessionManager(app()).createLoginSession(PASSWORD, EMAIL);
        launch(MainActivity.class, null);
        waitForStart(NavigationDrawerActivity.class);
    }

    @Test
    public void logoutFromTheSupportTicketMenuClearsEverythingAndShowsLogin() {
        NavigationDrawerActivity drawer = logIn();
        // The logout item is clicked while the support ticket page, position 4, is shown.
        open(drawer, 4);
        shadowOf(drawer).clickMenuItem(R.id.action_Logout);

        waitForStart(MainActivity.class);
        assertTrue(drawer.isFinishing());
        assertFalse(new SessionManager(app()).isLoggedIn());
        assertNull(new SessionManager(app()).getUserDetails().get("mainPID"));
        // Logout must also empty the Providers table, read straight from the database.
        Cursor providers = new DatabaseHandler(app()).getReadableDatabase().rawQuery("SELECT * FROM Providers", null);
        assertEquals(0, providers.getCount());
    }
}
