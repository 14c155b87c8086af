/*
 * Tests the login screen: login() fills the mobile and password fields and taps the login button.
 * A correct login saves the token and profile in shared preferences and opens CheckActivity with
 * the student's remote flag and stored serial. A wrong password or an empty field gives a toast
 * and issues no token, and login_hide hides the welcome.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginSavesTheProfileAndChecksTheDevice() throws Exception {
        // These credentials match a student in the server data.
        login("09120000001", "1234");
        Intent check = nextStarted();
        assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
        // Remote 1 and an empty serial, the same extras as CheckActivityTest's first-device case.
        assertEquals(1, check.getIntExtra("remoteValue", -1));
        assertEquals("", check.getStringExtra("system_serial_1_value"));

        SharedPreferences saved = app.getSharedPreferences(Globals.MyPref, 0);
        // The saved token is the one now in Globals, and the server has it among its tokens.
        assertEquals(Globals.token, saved.getString(Globals.savedToken, null));
        assertTrue(api.data.getAsJsonObject("tokens").has(Globals.token));
        assertEquals("سارا", saved.getString(Globals.savedName, null));
        assertEquals("09120000001", saved.getString(Globals.savedMobile, null));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefusedWithAMessage() throws Exception {
        login("09120000001", "4321");
        // The refusal comes back from the server, so the toast is waited for; its text is the
        // server's message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("شماره موبایل یا رمز عبور اشتباه است.", ShadowToast.getTextOfLatestToast());

        login("09120000001", "");
        // The empty password gives its toast with no wait, and nothing is started.
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(startsNothing());
        // Neither attempt issued a token.
        assertEquals(0, api.data.getAsJsonObject("tokens").size());
    }

    @Test
    public void loginHideHidesTheWelcome() {
        Intent refused = new Intent(app, LoginActivity.class).putExtra("login_hide", true);
        assertEquals(View.GONE, Robolectric.buildActivity(LoginActivity.class, refused).setup().get().findViewById(R.id.welcome).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.welcome).getVisibility());
    }
}
