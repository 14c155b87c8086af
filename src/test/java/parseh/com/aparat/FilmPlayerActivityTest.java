package parseh.com.aparat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import standin.ApiStandIn;

public class FilmPlayerActivityTest extends AppTest {

    /** What the server answers to a request from the given offset on: status, Content-Range, body. */
    private static Object[] fetch(String url, int from) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", "bytes=" + from + "-");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return new Object[]{connection.getResponseCode(), connection.getHeaderField("Content-Range"), body.toByteArray()};
    }

    @Test
    public void downloadsThenPlaysThePlainFilm() throws Exception {
        loadFilms();
        FilmPlayerActivity player = open(new Intent(app, FilmPlayerActivity.class));
        WebView webView = player.findViewById(R.id.webview);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(new File(Globals.PathRoot_URL + Globals.movieFolder + "/a1f3c9e2").exists());
        assertTrue(Globals.packagesFilmList.get(0).packages.get(0).movies.get(0).statusDownload);

        String pageText = new String((byte[]) fetch(page.toString(), 0)[2]);
        assertTrue(pageText, pageText.contains("Android.startWebView"));

        byte[] sample = Files.readAllBytes(new File(ApiStandIn.FOLDER, "film-sample.bin").toPath());
        String film = "http://127.0.0.1:" + page.getPort() + page.getQueryParameter("film");
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        while (played.size() < sample.length) {
            Object[] answer = fetch(film, played.size());
            System.out.println(answer[0] + " " + answer[1] + " " + ((byte[]) answer[2]).length);
            assertEquals(206, answer[0]);
            played.write((byte[]) answer[2]);
        }
        assertArrayEquals(sample, played.toByteArray());
    }
}
