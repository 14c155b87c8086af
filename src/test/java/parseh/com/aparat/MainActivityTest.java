/*
 * Tests the home screen: its buttons open the film packages, the about page and the exit dialog,
 * and its scan button starts the barcode scanner. scan() taps scan, checks that the scanner was
 * the activity started and delivers its result to the screen. A code is a media-portal URL whose
 * movie= value joins two numbers with an underscore; a known film opens
 * ScannedBarcodeResultActivity, malformed or unknown codes give toasts, and if the films aren't
 * loaded yet the package screen runs first in barcode mode.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * A code whose second number, 102, names the film the tests expect to see.
     */
    private static final String FILM_102 = "https://media-portal.example/movie=11_102";

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps scan and answers with the given code (null: the scan was cancelled). */
    private void scan(MainActivity main, String code) throws Exception {
        // button_main_4 is the scan button.
        main.findViewById(R.id.button_main_4).performClick();
        Intent scanner = nextStarted();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());
        Intent result = new Intent();
        if (code != null)
            result.putExtra(Intents.Scan.RESULT, code);
        // RESULT_CANCELED with an empty intent when code is null, otherwise RESULT_OK with the
        // code under Intents.Scan.RESULT.
        shadowOf(main).receiveResult(scanner, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    @Test
    public void buttonsOpenFilmsAndAbout() throws Exception {
        MainActivity main = main();
        // button_main_5, the exit button, already has an animation once the screen is set up.
        assertTrue(main.findViewById(R.id.button_main_5).getAnimation() != null);
        main.findViewById(R.id.button_main_1).performClick();
        openNext(FilmPackagesActivity.class);

        main.findViewById(R.id.button_main_3).performClick();
        WebViewActivity about = openNext(WebViewActivity.class);
        WebView page = about.findViewById(R.id.webview);
        assertEquals("https://media-portal.example/about", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(main.getString(R.string.about_title), about.getTitle());
        assertEquals(View.VISIBLE, about.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void backAndExitAskFirst() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exitMessage_text), shadowOf(ask).getMessage().toString());
        // The negative button closes the dialog and leaves the screen running.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        step();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.button_main_5).performClick();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button ends the process; endsProcess stops that exit so the test lives on
        // to check the screen is finishing.
        assertTrue(endsProcess(() -> {
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            step();
        }));
        assertTrue(main.isFinishing());
    }

    @Test
    public void scannedFilmShowsAndOpensThePlayer() throws Exception {
        loadFilms();
        // Takes the lesson screen loadFilms started, so the next started activity is the scan's.
        nextStarted();
        scan(main(), FILM_102);
        ScannedBarcodeResultActivity result = openNext(ScannedBarcodeResultActivity.class);
        assertEquals("مشتق توابع", ((TextView) result.findViewById(R.id.title)).getText().toString());
        assertEquals("۱۵ دقیقه", ((TextView) result.findViewById(R.id.short_desc)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.description).getVisibility());
        assertEquals("دانلود", ((TextView) result.findViewById(R.id.movieLabel)).getText().toString());
        // The scan leaves Globals.filesIndex at 1 before the player is opened.
        assertEquals(1, Globals.filesIndex);

        result.findViewById(R.id.downloadButton).performClick();
        assertEquals(FilmPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void scanBeforeTheFilmsLoadLoadsThemInBarcodeMode() throws Exception {
        // Logged in with storage granted but no films loaded, so the scan first opens the package
        // screen with barcodeMode_key set, which then goes on to the result.
        loggedIn();
        grantStorage();
        scan(main(), FILM_102);
        FilmPackagesActivity packages = openNext(FilmPackagesActivity.class);
        assertTrue(packages.getIntent().getBooleanExtra("barcodeMode_key", false));
        ScannedBarcodeResultActivity result = openNext(ScannedBarcodeResultActivity.class);
        assertEquals("مشتق توابع", ((TextView) result.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void cancelledInvalidAndUnknownCodesGiveToasts() throws Exception {
        loadFilms();
        nextStarted();
        MainActivity main = main();
        scan(main, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // Each malformed code is refused on the home screen: another host, no underscore, or
        // nothing after movie=.
        scan(main, "https://other.example/movie=11_102");
        assertEquals("بارکد خوانده شده معتبر نیست.", ShadowToast.getTextOfLatestToast());
        scan(main, "https://media-portal.example/movie=11");
        assertEquals("بارکد خوانده شده معتبر نیست.", ShadowToast.getTextOfLatestToast());
        scan(main, "https://media-portal.example/movie=");
        assertEquals("بارکد خوانده شده معتبر نیست.", ShadowToast.getTextOfLatestToast());
        assertTrue(startsNothing());

        // A well-formed code naming no loaded film opens the result screen, which gives a toast
        // and goes back to home.
        scan(main, "https://media-portal.example/movie=11_999");
        openNext(ScannedBarcodeResultActivity.class);
        assertEquals("فیلم مورد نظر یافت نشد.", ShadowToast.getTextOfLatestToast());
        openNext(MainActivity.class);

        // no film id, after the physics lesson was chosen
        Globals.lessonsIndex = 1;
        scan(main, "https://media-portal.example/movie=99_");
        // The empty film number must not be matched against the chosen lesson's films, which would
        // put the physics lesson's film on the result screen.
        assertFalse(openNext(ScannedBarcodeResultActivity.class).getTitle().toString().contains("فیزیک"));
        assertEquals("بارکد خوانده شده معتبر نیست.", ShadowToast.getTextOfLatestToast());
    }
}
