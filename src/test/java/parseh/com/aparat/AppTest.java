package parseh.com.aparat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import parseh.com.aparat.webService.APIclient;
import retrofit2.Retrofit;
import standin.ApiStandIn;

/**
 * Runs the app under Robolectric against the API stand-in, on a phone whose ANDROID_ID is
 * "device-a" and that plays sounds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiStandIn api;
    protected Application app;

    /** Thrown in place of ending the process, which would end the tests too. */
    protected static class AppExit extends SecurityException {
    }

    protected interface Action {
        void run() throws Exception;
    }

    @Before
    public void startApp() throws Exception {
        // Retrofit tells a phone by this name, and then calls back on the main thread as on a phone.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);

        useApi(ApiStandIn.readData());
        Globals.token = "";
        Globals.packagesFilmList = null;
        Globals.downloadingLinkArray = new ArrayList<>();
        Globals.barcodeMode = false;
        Globals.packagesIndex = Globals.lessonsIndex = Globals.filesIndex = 0;

        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Runs the app against a stand-in with this data, in place of the one it had. */
    protected void useApi(JsonObject data) throws Exception {
        if (api != null)
            api.stop();
        api = new ApiStandIn(data);
        Globals.BASE_URL = api.baseUrl;
        APIclient.retrofit = null;
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper for 100 ms of its clock, and gives background threads 20 ms. */
    protected void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** Runs the main looper until the condition holds (at most 500 steps). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            step();
    }

    /** Whether the action makes the app end its process. */
    protected static boolean endsProcess(Action action) throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExit();
            }
        });
        try {
            action.run();
            return false;
        } catch (AppExit exit) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** A student whose token the stand-in knows, as after a login. */
    protected void loggedIn() {
        api.data.getAsJsonObject("tokens").addProperty("token-a", 7);
        Globals.token = "token-a";
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Loads the films as the home screen's films button does, storage permissions granted. */
    protected FilmPackagesActivity loadFilms() throws InterruptedException {
        loggedIn();
        grantStorage();
        FilmPackagesActivity packages = Robolectric.buildActivity(FilmPackagesActivity.class).setup().get();
        waitFor(() -> Globals.packagesFilmList != null);
        return packages;
    }

    /** The next activity the app started, waiting for it a while; null when none. */
    protected Intent nextStarted() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the app for 20 steps; true when it started no activity meanwhile. */
    protected boolean startsNothing() throws InterruptedException {
        for (int i = 0; i < 20; i++)
            step();
        return shadowOf(app).peekNextStartedActivity() == null;
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the next activity the app started, which must be of the given class. */
    protected <T extends Activity> T openNext(Class<T> type) throws Exception {
        Intent next = nextStarted();
        org.junit.Assert.assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return open(next);
    }
}
