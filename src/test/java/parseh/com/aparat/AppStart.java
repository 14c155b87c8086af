/*
 * One test run restores earlier state from target/start, starts SplashActivity, then alternates
 * between runUntilWaiting, which advances the app and prints whatever appears, and act, which
 * performs one user action. The screens stack is shared by both: it tells act which activity is in
 * front and tells runUntilWaiting when the app has closed. Whether or not endsProcess reports that
 * the process ended, the API data and the preferences are written back afterwards so the next run
 * continues from there.
 */
package parseh.com.aparat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * The README's start: runs the app as a phone would, from its launcher SplashActivity, against the
 * API stand-in, and prints each screen it opens, each toast and each dialog, until it waits for the
 * user. -Dactions="id=text,id,..." then acts as the user on the screen in front: "id=text" types into
 * the view with that id, "id" taps it (or the options-menu item), "yes"/"no" answer the dialog.
 * -Ddevice=ID starts it on a phone with that ANDROID_ID (device-a when not given). The phone's
 * saved profile and the stand-in's data are kept in target/start/ for the next start.
 */
public class AppStart extends AppTest {

    /**
     * basedir falls back to the working directory when the property is not set.
     */
    private static final File STATE = new File(System.getProperty("basedir", "."), "target/start");

    /**
     * Screens opened so far, newest on top; finished ones are popped in runUntilWaiting.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Number of toasts already printed, so only new ones are reported.
     */
    private int toasts;
    /**
     * Last dialog printed; "yes" and "no" actions answer this one.
     */
    private AlertDialog dialog;
    /**
     * Text last printed for the front screen, so an unchanged screen is not printed again.
     */
    private String shown;

    @Test
    public void start() throws Exception {
        File apiState = new File(STATE, "api.json");
        File prefsState = new File(STATE, "prefs.json");
        if (apiState.exists())
            useApi(JsonParser.parseString(read(apiState)).getAsJsonObject());
        SharedPreferences.Editor editor = app.getSharedPreferences(Globals.MyPref, 0).edit();
        if (prefsState.exists())
            for (Map.Entry<String, JsonElement> saved : JsonParser.parseString(read(prefsState)).getAsJsonObject().entrySet())
                editor.putString(saved.getKey(), saved.getValue().getAsString());
        // Committed before the app starts, so SplashActivity reads the restored profile.
        editor.commit();
        grantStorage();
        // The device id is set before any activity exists, so the app sees it on its first read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("device", "device-a"));

        boolean ended = endsProcess(() -> {
            show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            boolean open = runUntilWaiting();
            // With no actions property, split gives one empty entry, which ends the loop at once;
            // a closed app also stops further actions.
            for (String action : System.getProperty("actions", "").split(",")) {
                if (!open || action.isEmpty())
                    break;
                act(action.trim());
                // typing is not waited on; a tap is
                if (!action.contains("="))
                    open = runUntilWaiting();
            }
        });
        if (ended)
            System.out.println("(the app ended its process)");
        // Needed on the first run, when target/start does not exist yet.
        STATE.mkdirs();
        Files.write(apiState.toPath(), api.data.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(prefsState.toPath(), new Gson().toJson(app.getSharedPreferences(Globals.MyPref, 0).getAll()).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the phone until nothing happens for a while; false when the app has closed. */
    private boolean runUntilWaiting() throws Exception {
        // Each event resets quiet to 0, so the loop ends only after 60 steps in a row with no new
        // screen, toast or dialog.
        for (int quiet = 0; quiet < 60; quiet++) {
            step();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only activities of this app's package are built and pushed; any other intent is just
            // printed.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                show(open(next));
                quiet = 0;
            } else if (next != null) {
                System.out.println("opens outside the app: " + next);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                quiet = 0;
            }
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Comparing with dialog keeps a dialog from being printed twice, and isShowing skips
            // one that is already closed.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("dialog: " + shadowOf(latest).getTitle() + " / " + shadowOf(latest).getMessage()
                        + " [yes: " + latest.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + " | no: " + latest.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
                quiet = 0;
            }
            // Back or finish() removes screens here, so the top of the stack is always the one
            // still in front.
            while (!screens.isEmpty() && screens.peek().isFinishing())
                screens.pop();
            if (screens.isEmpty()) {
                System.out.println("(the app has closed)");
                return false;
            }
        }
        // Reached only after the quiet stretch; the screen is printed again only if its texts
        // changed since the last print.
        String texts = texts(screens.peek().getWindow().getDecorView());
        if (!texts.equals(shown))
            System.out.print("screen " + screens.peek().getClass().getSimpleName() + " now shows:\n" + (shown = texts));
        System.out.println("(waiting for the user on " + screens.peek().getClass().getSimpleName() + ")");
        return true;
    }

    private void act(String action) {
        System.out.println("> " + action);
        if (action.equals("yes") || action.equals("no")) {
            dialog.getButton(action.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            return;
        }
        // The limit of 2 keeps later "=" signs in the typed text: "password=a=b" types "a=b".
        String[] parts = action.split("=", 2);
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        View view = screens.peek().findViewById(id);
        // Typing assumes the view is an EditText. An id not found in the layout is tried as an
        // options-menu item.
        if (parts.length > 1)
            ((EditText) view).setText(parts[1]);
        else if (view != null)
            view.performClick();
        else
            shadowOf(screens.peek()).clickMenuItem(id);
    }

    private void show(Activity activity) {
        screens.push(activity);
        System.out.print("screen: " + activity.getClass().getSimpleName() + "\n" + (shown = texts(activity.getWindow().getDecorView())));
    }

    /** The texts the view shows, a line each. */
    private static String texts(View view) {
        // A hidden view contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, so an empty field still shows what
            // it is for: an empty field with hint "Mobile" prints "  (Mobile)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            return shown.isEmpty() ? "" : "  " + shown + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // Children are visited in layout order, so the lines follow the screen's order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
