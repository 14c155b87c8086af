/*
 * Drives the options menu of one ContactActivity under Robolectric. The first test clicks the
 * items that open MainActivity, the about page in WebViewActivity and ContactActivity again, then
 * the item that shows the version toast. The other two tests click menuitem6, once with a session
 * the server accepts and once with a token it refuses, and check what becomes of the server's
 * tokens, the saved preference, Globals.packagesFilmList and the next started activity.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MenuSelectTest extends AppTest {

    @Test
    public void menuOpensHomeAboutContactAndTellsTheVersion() throws Exception {
        // Every later click is made on this same activity, not on the screens it opens, so each
        // check sees only what that one click started.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(contact.getString(R.string.contact_title), contact.getTitle());

        shadowOf(contact).clickMenuItem(R.id.menuitem1);
        openNext(MainActivity.class);
        shadowOf(contact).clickMenuItem(R.id.menuitem3);
        WebViewActivity about = openNext(WebViewActivity.class);
        assertEquals("https://media-portal.example/about/", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(contact).clickMenuItem(R.id.menuitem4);
        openNext(ContactActivity.class);
        shadowOf(contact).clickMenuItem(R.id.menuitem5);
        // The expected text is a fixed prefix joined to the static SplashActivity.versionName, so
        // it follows whatever version the splash stored.
        assertEquals("نسخه برنامه: " + SplashActivity.versionName, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionAndRestartsTheApp() throws Exception {
        loggedIn();
        SharedPreferences saved = app.getSharedPreferences(Globals.MyPref, 0);
        // The check after logout looks for this same key in the server's tokens object, so the app
        // must send the saved value to logout.
        saved.edit().putString(Globals.savedToken, "token-a").commit();
        // The list is set to a non-null value so that the later assertNull shows logout cleared
        // it, rather than it never having been filled.
        Globals.packagesFilmList = new ArrayList<>();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();

        // waitFor is handed a condition that is never true, so the block keeps waiting after the
        // click instead of returning at once; the test passes only if endsProcess reports that the
        // process ended meanwhile.
        assertTrue(endsProcess(() -> {
            shadowOf(contact).clickMenuItem(R.id.menuitem6);
            waitFor(() -> false);
        }));
        assertFalse(api.data.getAsJsonObject("tokens").has("token-a"));
        assertFalse(saved.contains(Globals.savedToken));
        assertNull(Globals.packagesFilmList);
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedLogoutKeepsTheSession() throws Exception {
        // The in-memory token and the saved one hold the same refused value, so the test can show
        // the saved token survives a logout the server turns down.
        Globals.token = "expired";
        app.getSharedPreferences(Globals.MyPref, 0).edit().putString(Globals.savedToken, "expired").commit();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        shadowOf(contact).clickMenuItem(R.id.menuitem6);
        // The toast appears only once the logout answer comes back, so it is polled for instead of
        // read right after the click.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("4- ارتباط با سرور برقرار نشد.", ShadowToast.getTextOfLatestToast());
        assertNotNull(app.getSharedPreferences(Globals.MyPref, 0).getString(Globals.savedToken, null));
    }
}
