/*
 * Tests the player. play() loads the films if needed and opens FilmPlayerActivity for the first
 * film of the first lesson; the player downloads the film into the movies folder, then loads a
 * page from a local HTTP server whose film query gives the path it serves. fetch() reads that
 * server with an optional Range from an offset, and the tests compare the bytes with
 * film-sample.bin. Other tests check the page's JavaScript bridge, which addresses the server
 * answers on, a failed download and a downloaded film played without the API.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import parseh.com.aparat.model.Movies;
import standin.ApiStandIn;

public class FilmPlayerActivityTest extends AppTest {

    private FilmPlayerActivity player;
    private WebView webView;

    /** Films loaded, the first film of the first lesson chosen and its player opened. */
    private Movies play() throws Exception {
        // Skipped when a test calls play() again, so the loaded list and its download marks stay.
        if (Globals.packagesFilmList == null)
            loadFilms();
        // The intent carries no extras: the film comes from the Globals indices, all 0 after
        // startApp.
        player = open(new Intent(app, FilmPlayerActivity.class));
        webView = player.findViewById(R.id.webview);
        return Globals.packagesFilmList.get(0).packages.get(0).movies.get(0);
    }

    private Uri page() throws InterruptedException {
        // The page loads only once the download has ended, so this waits for it.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return Uri.parse(shadowOf(webView).getLastLoadedUrl());
    }

    /** What the player page's server answers from the given offset on (-1: all): status, Content-Range, body, Content-Length. */
    private static Object[] fetch(String url, int from) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // An open-ended range asks for everything from the offset on; an answer may still hold
        // less.
        if (from >= 0)
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // transferTo reads until the server ends the stream.
            in.transferTo(body);
        }
        // StreamServer closes each connection after its answer, so none is kept for the next
        connection.disconnect();
        // Status and headers were read when the input stream opened, so they are still at hand
        // after disconnect.
        return new Object[]{connection.getResponseCode(), connection.getHeaderField("Content-Range"), body.toByteArray(), connection.getContentLength()};
    }

    /** Fails unless a connection to the host's port is refused within a second (a closed socket's fd may outlive close() briefly). */
    private static void assertRefuses(String host, int port) throws Exception {
        // Up to ten tries 100 ms apart; the sleep follows each try that did connect.
        for (int i = 0; i < 10; i++, Thread.sleep(100))
            try (Socket socket = new Socket(host, port)) {
            } catch (ConnectException refused) {
                return;
            }
        fail(host + " reached the server");
    }

    @Test
    public void downloadsTheFilmThenItsPageGetsThePlainFilm() throws Exception {
        Movies movie = play();
        Uri page = page();
        assertTrue(new File(Globals.PathRoot_URL + Globals.movieFolder + "/a1f3c9e2").exists());
        assertTrue(movie.statusDownload);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page itself, from offset 0, must call the bridge's startWebView.
        String html = new String((byte[]) fetch(page.toString(), 0)[2]);
        assertTrue(html, html.contains("Android.startWebView"));

        byte[] sample = Files.readAllBytes(new File(ApiStandIn.FOLDER, "film-sample.bin").toPath());
        // The film query holds a path that begins with /film, joined to the page's host and port.
        String film = "http://127.0.0.1:" + page.getPort() + page.getQueryParameter("film");
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Each answer may stop short of the end, so the loop asks again from the bytes it already
        // holds until it has the whole sample.
        while (played.size() < sample.length) {
            Object[] answer = fetch(film, played.size());
            assertEquals(206, answer[0]);
            played.write((byte[]) answer[2]);
        }
        assertArrayEquals(sample, played.toByteArray());

        // a range inside the decrypted header, and one in the plain rest up to the end
        Object[] inside = fetch(film, 500);
        // The answer stops at byte 999: a range starting inside the first 1000 bytes goes no
        // further than them, so 500 bytes come back of 120000.
        assertEquals("bytes 500-999/120000", inside[1]);
        assertArrayEquals(Arrays.copyOfRange(sample, 500, 1000), (byte[]) inside[2]);
        Object[] last = fetch(film, 119000);
        // From 119000 the answer runs to the last byte, 119999, which is 1000 bytes.
        assertEquals("bytes 119000-119999/120000", last[1]);
        assertArrayEquals(Arrays.copyOfRange(sample, 119000, 120000), (byte[]) last[2]);
        // no range: the decrypted header, as long as it says
        Object[] whole = fetch(film, -1);
        assertArrayEquals(Arrays.copyOf(sample, 1000), (byte[]) whole[2]);
        // Content-Length gives the same 1000 as the body.
        assertEquals(1000, whole[3]);
        // the text route from the second encrypted block on: its plain text, and the plain bytes after the header
        assertArrayEquals(Arrays.copyOfRange(sample, 63, 1064), (byte[]) fetch(film.replace("/film/", "/text/"), 64)[2]);

        // the server answers this device alone, and nobody once closed
        assertRefuses("127.0.0.2", page.getPort());
        player.onDestroy();
        assertRefuses("127.0.0.1", page.getPort());
    }

    @Test
    public void downloadedFilmPlaysWithoutTheServer() throws Exception {
        play();
        page();
        // After the first player is finished and the API stopped, only the file it downloaded is
        // left to play.
        player.finish();
        api.stop();
        // packagesFilmList is still loaded, so play() only opens a new player, and its film path
        // is that stored file.
        play();
        assertEquals("/film" + new File(Globals.PathRoot_URL + Globals.movieFolder + "/a1f3c9e2").getAbsolutePath(), page().getQueryParameter("film"));
    }

    @Test
    public void failedDownloadSaysSoAndPlaysNothing() throws Exception {
        loadFilms();
        // The loaded film gets a hash with no file to download, set before the player opens.
        Globals.packagesFilmList.get(0).packages.get(0).movies.get(0).movie.hash = "missing";
        Movies movie = play();
        TextView message = player.findViewById(R.id.message);
        waitFor(() -> message.getText().toString().equals(app.getString(R.string.player_download_failed)));
        assertEquals(app.getString(R.string.player_download_failed), message.getText().toString());
        assertFalse(movie.statusDownload);
        // The failed download leaves no file under that name.
        assertFalse(new File(Globals.PathRoot_URL + Globals.movieFolder + "/missing").exists());
        // No page is loaded when the download fails.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageTurnsTheScreenShowsItselfAndDeletesTheFilm() throws Exception {
        Movies movie = play();
        page();
        // The bridge the page calls is registered under the name Android.
        WebAppInterface bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");

        // Each bridge call is followed by a step before its effect is checked.
        bridge.setOrientation("landscape");
        step();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        bridge.startWebView();
        step();
        assertEquals(View.VISIBLE, webView.getVisibility());

        // deleteFile removes the stored film, clears its downloaded mark and finishes the player.
        bridge.deleteFile();
        step();
        assertFalse(new File(Globals.PathRoot_URL + Globals.movieFolder + "/a1f3c9e2").exists());
        assertFalse(movie.statusDownload);
        assertTrue(player.isFinishing());
    }
}
