/*
 * Starts SplashActivity under Robolectric, with or without a saved token, and checks where it
 * leads. Depending on the case, that is the login screen with or without its welcome,
 * CheckActivity with the user's remote value and serial, the connection alert when the server is
 * stopped, or the update dialog once the server's version list is changed. start writes the token
 * before the activity is built, and updateDialog edits the versions after start and then waits for
 * the dialog.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTest {

    /**
     * A null token leaves the preferences untouched, which is a first start. The value must be
     * written before buildActivity, because setup() runs onCreate at once.
     */
    private SplashActivity start(String savedToken) {
        if (savedToken != null)
            app.getSharedPreferences(Globals.MyPref, 0).edit().putString(Globals.savedToken, savedToken).commit();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The stand-in's newest version becomes 2; the running version 1 is forced to update or not. */
    private AlertDialog updateDialog(int force) throws InterruptedException {
        // deepCopy keeps the new entry apart from the first one, so setting force on the first
        // entry below does not reach the copy.
        JsonObject newer = api.data.getAsJsonArray("versions").get(0).getAsJsonObject().deepCopy();
        newer.addProperty("version_code", 2);
        newer.addProperty("message", "نسخه ۲ آماده است.");
        // force goes on the entry the app already runs, which the server's versions answer returns
        // as old_version; the copy is sent back as new_version.
        api.data.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("force", force);
        api.data.getAsJsonArray("versions").add(newer);
        // The dialog appears only after the version check is answered, so the edits above have to
        // be in place before that request is served.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartOpensLogin() throws Exception {
        start(null);
        LoginActivity login = openNext(LoginActivity.class);
        assertFalse(login.getIntent().getBooleanExtra("login_hide", false));
    }

    @Test
    public void savedTokenLeadsToTheDeviceCheckWithTheUsersRemoteAndSerial() throws Exception {
        loggedIn();
        start("token-a");
        Intent check = nextStarted();
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        // getStringExtra gives null for a missing extra, so expecting "" checks that the serial is
        // passed even when it is empty.
        assertEquals(1, check.getIntExtra("remoteValue", -1));
        assertEquals("", check.getStringExtra("system_serial_1_value"));
        assertEquals("device-a", Globals.androidUniqueId);
    }

    @Test
    public void refusedTokenOpensLoginWithoutTheWelcome() throws Exception {
        start("expired");
        // Unlike the first start, a token the server refuses sets login_hide to true, so the login
        // screen skips its welcome.
        assertTrue(nextStarted().getBooleanExtra("login_hide", false));
    }

    @Test
    public void unreachableServerShowsTheConnectionAlert() throws Exception {
        // Stopping the server before start makes the first request fail, so the alert is shown and
        // no activity is started.
        api.stop();
        start(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.CheckTheInternetStatus_title),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(startsNothing());
    }

    @Test
    public void declinedOptionalUpdateGoesOn() throws Exception {
        start(null);
        AlertDialog dialog = updateDialog(0);
        assertEquals("نسخه ۲ آماده است.", shadowOf(dialog).getMessage().toString());
        // With force 0, the negative button lets the flow go on to login just as a plain first
        // start does.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        openNext(LoginActivity.class);
    }

    @Test
    public void declinedForcedUpdateClosesTheApp() throws Exception {
        SplashActivity splash = start(null);
        updateDialog(1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // With force 1, the same button finishes the splash instead. isFinishing is polled for,
        // since the finish may come after the click returns.
        waitFor(splash::isFinishing);
        assertTrue(splash.isFinishing());
        assertTrue(startsNothing());
    }

    @Test
    public void acceptedUpdateOpensItsLink() throws Exception {
        start(null);
        updateDialog(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The expected link is built from baseUrl because the server's port is picked only when it
        // starts.
        assertEquals(api.baseUrl + "files/app.apk", link.getDataString());
    }
}
