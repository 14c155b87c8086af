package parseh.com.aparat;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import parseh.com.aparat.model.Movies;
import parseh.com.aparat.streamserver.StreamServer;

/**
 * Plays the film at the Globals indexes. A film not yet on storage is first downloaded from the
 * first download link to PathRoot_URL + movieFolder, named by its hash. Then a StreamServer serves
 * it decrypted, and the WebView shows the player page (an asset) through that server. The page
 * calls back through WebAppInterface.
 */
public class FilmPlayerActivity extends BaseActivity implements WebAppInterface.MyCustomObjectListener {

    /**
     * Plain length of each film's encrypted first part.
     */
    static final int BYTES_TO_DECODE = 1000;

    private Movies movie;
    private File file;
    private ProgressBar progressBar;
    private TextView message;
    private WebView webView;
    private StreamServer streamServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_player);

        progressBar = findViewById(R.id.progressbar);
        message = findViewById(R.id.message);
        webView = findViewById(R.id.webview);

        movie = Globals.packagesFilmList.get(Globals.packagesIndex).packages.get(Globals.lessonsIndex).movies.get(Globals.filesIndex);
        file = new File(Globals.PathRoot_URL + Globals.movieFolder + "/" + movie.movie.hash);
        message.setText(movie.title);

        if (movie.statusDownload)
            play();
        else
            new DownloadFilm().execute(Globals.downloadingLinkArray.get(0) + movie.movie.hash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (streamServer != null)
            streamServer.close();
    }

    /**
     * Starts the film's StreamServer, then loads the player page once the server has its port.
     */
    private void play() {
        progressBar.setVisibility(View.GONE);

        StreamServer.mainPort = 0;
        streamServer = new StreamServer(movie.password, BYTES_TO_DECODE, context);
        // The server runs until it is closed, so it gets a pool thread rather than the serial one.
        streamServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        WebAppInterface webAppInterface = new WebAppInterface(context);
        webAppInterface.setCustomObjectListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(webAppInterface, "Android");
        loadPlayer();
    }

    private void loadPlayer() {
        if (StreamServer.mainPort == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPlayer();
                }
            }, 50);
            return;
        }
        webView.loadUrl("http://127.0.0.1:" + StreamServer.mainPort + "/asset/player.html?film="
                + Uri.encode("/film" + file.getAbsolutePath()));
    }

    @Override
    public void callbackOrientation(final String orientation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(orientation.equals("landscape")
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    @Override
    public void callbackDelete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                file.delete();
                movie.statusDownload = false;
                finish();
            }
        });
    }

    @Override
    public void callbackStartWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Downloads the film to its file with progress shown. A failed download leaves no file and
     * plays nothing.
     */
    private class DownloadFilm extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                URLConnection connection = new URL(urls[0]).openConnection();
                long length = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        total += count;
                        if (length > 0)
                            publishProgress((int) (total * 100 / length));
                    }
                }
                return true;
            } catch (IOException e) {
                file.delete();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            if (downloaded) {
                movie.statusDownload = true;
                play();
            } else {
                progressBar.setVisibility(View.GONE);
                message.setText(R.string.player_download_failed);
            }
        }
    }
}
