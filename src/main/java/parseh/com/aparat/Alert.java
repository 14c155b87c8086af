package parseh.com.aparat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's dialog: shown at once with a title, a message and a yes and a no button. A button runs
 * its listener, if one was given, and closes the dialog.
 */
public class Alert {

    public AlertDialog dialog;

    public Alert(Activity activity, String title, String message, String yesText, String noText) {
        this(activity, title, message, yesText, noText, null, null);
    }

    public Alert(Activity activity, String title, String message, String yesText, String noText,
                 final View.OnClickListener yesListener, final View.OnClickListener noListener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (yesListener != null)
                            yesListener.onClick(dialog.getButton(which));
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (noListener != null)
                            noListener.onClick(dialog.getButton(which));
                    }
                })
                .show();
    }
}
