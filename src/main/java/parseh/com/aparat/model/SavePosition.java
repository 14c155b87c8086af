/*
 * Remembers vertical scroll offsets per screen in one static list that every SavePosition instance
 * shares, so a value saved through one instance can be read through another. Each entry is keyed
 * by the activity's simple class name plus an index string. addItem writes an entry, and the two
 * getters read one back, giving 0 or "" when nothing matches.
 */
package parseh.com.aparat.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SavePosition {

    public int positionScrollY;
    public Activity activity;

    /**
     * Static, so entries last as long as the class stays loaded, not just as long as one instance;
     * entries are never removed.
     */
    private static List<ActivityDetails> activityInfoArr = new ArrayList<>();

    /**
     * Updates the matching entry in place, or appends a new one. Example: addItem(a, 120, "3")
     * then addItem(a, 300, "3") leaves one entry holding 300.
     */
    public void addItem(Activity activity, int positionScrollY,String index) {
        boolean isExist = false;
        String nameActivity = activity.getClass().getSimpleName();
        for (ActivityDetails aI : activityInfoArr) {
            if (nameActivity.equals(aI.name)) {
                // The index must be non-null, since equals is called on it.
                if(index.equals(aI.index)){
                    aI.positionScrollY = positionScrollY;
                    isExist = true;
                    break;
                }
            }
        }

        // Appending only when no match was found keeps at most one entry per name and index pair.
        if (!isExist)
            activityInfoArr.add(new ActivityDetails(nameActivity, positionScrollY,index));
    }

    /**
     * Following the example above, index "3" returns 300 and index "4" returns 0, so an unsaved
     * screen starts at the top.
     */
    public int getPositionScrollY(Activity activity,String index) {
        for (ActivityDetails aI : activityInfoArr) {
            if (activity.getClass().getSimpleName().equals(aI.name)) {
                if(index.equals(aI.index))
                    return aI.positionScrollY;
            }
        }
        return 0;
    }

    /**
     * On a match this returns the same index that was passed in, so a non-empty result only
     * signals that an entry exists.
     */
    public String getIndex(Activity activity,String index){
        for (ActivityDetails aI : activityInfoArr) {
            if (activity.getClass().getSimpleName().equals(aI.name)) {
                if(index.equals(aI.index))
                    return aI.index;
            }
        }
        return "";
    }

}
