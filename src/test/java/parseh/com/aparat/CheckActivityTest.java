/*
 * Tests the device check screen. check() logs a student in, opens CheckActivity with the remote
 * flag and the stored serial as extras, and waits until its message leaves the checking text or
 * another activity starts, then returns the message shown. Each test then reads the server data
 * for the student's stored serial and the history records.
 */
package parseh.com.aparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckActivityTest extends AppTest {

    private JsonObject student() {
        // The first entry of the server data's users, whose serial field these tests read and set.
        return api.data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private String check(int remote, String serial) throws InterruptedException {
        loggedIn();
        // The id the app reports for this phone, the same as the ANDROID_ID that startApp stores.
        Globals.androidUniqueId = "device-a";
        Intent intent = new Intent(app, CheckActivity.class).putExtra("remoteValue", remote).putExtra("system_serial_1_value", serial);
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        TextView message = check.findViewById(R.id.message);
        // Either outcome ends the wait, a new message or a started activity, so the loop stops at
        // whichever comes first and not after all 500 steps.
        waitFor(() -> !message.getText().toString().equals(app.getString(R.string.check_device)) || shadowOf(app).peekNextStartedActivity() != null);
        return message.getText().toString();
    }

    @Test
    public void firstDeviceIsStoredAndRecordedThenHomeOpens() throws Exception {
        // Remote use is allowed and no serial is stored yet, so this phone's id is saved and one
        // history row is recorded with the model, the id and version 1.
        check(1, "");
        openNext(MainActivity.class);
        assertEquals("device-a", student().get("system_serial_1").getAsString());
        JsonObject history = api.data.getAsJsonArray("history").get(0).getAsJsonObject();
        assertEquals(Build.MODEL, history.get("pc_name").getAsString());
        assertEquals("device-a", history.get("system_serial_1").getAsString());
        assertEquals("1", history.get("version").getAsString());
    }

    @Test
    public void accountOnlyForTheInstituteStops() throws Exception {
        // With remoteValue 0 the screen stops at its check_remote message, starts nothing and
        // leaves the stored serial empty.
        assertEquals(app.getString(R.string.check_remote), check(0, ""));
        assertTrue(startsNothing());
        assertEquals("", student().get("system_serial_1").getAsString());
    }

    @Test
    public void anotherDevicesSerialIsRefused() throws Exception {
        // A serial in the extra that isn't this phone's is refused with check_other_device, and no
        // history row is recorded.
        assertEquals(app.getString(R.string.check_other_device), check(1, "device-b"));
        assertTrue(startsNothing());
        assertEquals(0, api.data.getAsJsonArray("history").size());
    }

    @Test
    public void serverRefusalShowsItsMessage() throws Exception {
        // The extra carries no serial, but the server holds another device's, so the refusal text
        // shown is the one in the server's answer.
        student().addProperty("system_serial_1", "device-b");
        assertEquals("این حساب روی دستگاه دیگری ثبت شده است.", check(1, ""));
        assertTrue(startsNothing());
    }
}
