/*
 * Tests the package screen, which after storage permission reads the download links and packages
 * from the server, keeps package 1 in Globals.packagesFilmList, marks films already on storage as
 * downloaded and opens the lesson screen. The other tests cover the routes away from that path:
 * denied permission, a refused token, error answers without a JSON message and an unreachable
 * server. Each outcome is checked through toasts, dialogs, the started activity or the Globals
 * lists.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import parseh.com.aparat.model.Lessons;
import parseh.com.aparat.webService.APIclient;

public class FilmPackagesActivityTest extends AppTest {

    @Test
    public void keepsPackageOneWithItsChaptersAndDownloadedFilmsThenOpensItsLessons() throws Exception {
        // A file named with a film's hash in the movies folder under public Documents; the film
        // with that hash must come back marked as downloaded.
        File stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Aparat/movies/b2e4d6f8");
        stored.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so this also asserts the test
        // starts without it.
        assertTrue(stored.createNewFile());
        // a physics film in the maths lesson's chapter 2
        api.data.getAsJsonArray("packages").get(0).getAsJsonObject().getAsJsonArray("packages").get(1).getAsJsonObject().getAsJsonArray("movies").get(1).getAsJsonObject()
                .add("chapter", JsonParser.parseString("{\"id\": 2, \"title\": \"مشتق\"}"));

        FilmPackagesActivity packages = loadFilms();
        openNext(FilmLessonsActivity.class);
        // The download links come from the server's answer, here a single one ending in files/.
        assertEquals(Collections.singletonList(api.baseUrl + "files/"), Globals.downloadingLinkArray);
        assertEquals(1, Globals.packagesFilmList.size());
        // The list holds one package, the one with id 1.
        assertEquals(1, Globals.packagesFilmList.get(0).id);
        Lessons maths = Globals.packagesFilmList.get(0).packages.get(0);
        // Chapters are gathered per lesson from its films: maths keeps its own two, and the
        // chapter added to the physics film above becomes the physics lesson's first.
        assertEquals(2, maths.chapterArray.size());
        assertEquals("مشتق", maths.chapterArray.get(1).title);
        assertEquals("مشتق", Globals.packagesFilmList.get(0).packages.get(1).chapterArray.get(0).title);
        // Only the second maths film has a hash matching the file created above.
        assertFalse(maths.movies.get(0).statusDownload);
        assertTrue(maths.movies.get(1).statusDownload);

        // its package card, with the thumbnail the card's DownLoadImageTask fetched
        RecyclerView cards = packages.findViewById(R.id.recyclerView);
        // Waits for the card and also for its thumbnail, which is set later than the card.
        waitFor(() -> cards.getChildCount() == 1 && ((ImageView) cards.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals("فیلم‌های کنکور", ((TextView) cards.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) cards.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
        // the card bound again to a package without a thumbnail
        Globals.packagesFilmList.get(0).thumbnail_url = "";
        // With a payload the adapter rebinds the existing view holder, so the drawable from the
        // earlier bind would remain unless the empty URL clears it.
        cards.getAdapter().notifyItemChanged(0, "thumbnail");
        // One step lets the main looper run the rebind.
        step();
        assertNull(((ImageView) cards.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void deniedStorageGivesAToastAndLoadsNothing() throws Exception {
        loggedIn();
        FilmPackagesActivity packages = Robolectric.buildActivity(FilmPackagesActivity.class).setup().get();
        // READ_EXTERNAL_STORAGE is the first permission asked for.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(packages).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 1, as the system would after the user
        // refused.
        packages.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        step();
        // After a step nothing has been loaded: the download links are still empty.
        assertTrue(Globals.downloadingLinkArray.isEmpty());
    }

    @Test
    public void refusedTokenOpensLoginWithoutTheWelcome() throws Exception {
        // A token the server doesn't know, so its refusal sends the user back to login with
        // login_hide set.
        Globals.token = "expired";
        grantStorage();
        Robolectric.buildActivity(FilmPackagesActivity.class).setup();
        assertTrue(openNext(LoginActivity.class).getIntent().getBooleanExtra("login_hide", false));
    }

    @Test
    public void errorsWithoutAJsonMessageGiveToasts() throws Exception {
        grantStorage();
        // Calls go to the files/ route instead of the API, and clearing retrofit makes the client
        // rebuild with that URL.
        Globals.BASE_URL = api.baseUrl + "files/";
        APIclient.retrofit = null;
        Robolectric.buildActivity(FilmPackagesActivity.class).setup();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.error_connect_link), ShadowToast.getTextOfLatestToast());
        // With a link already held the next failure is the packages request's, which gives the
        // second toast.
        Globals.downloadingLinkArray.add(api.baseUrl);
        Robolectric.buildActivity(FilmPackagesActivity.class).setup();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.error_connect_package_film), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerGivesAToastAndTheConnectionAlert() throws Exception {
        // With the server stopped the connection itself fails: the toast carries the exception's
        // class name and the internet-status dialog opens.
        api.stop();
        grantStorage();
        Robolectric.buildActivity(FilmPackagesActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.CheckTheInternetStatus_title), shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }
}
