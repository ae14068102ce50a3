/*
 * Counts how many times it is constructed and whether a rating was recorded, both kept in a
 * private preferences store, and opens the app's store page. The constructor reads the stored
 * values, decides isToRate from the pre-increment count, then saves count plus one. setRated
 * writes only the stored flag, so isToRate on an existing instance keeps its value.
 */
package ls.xnj.meetingmachine.AdUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateMe {
    private static final String TAG = "RateMe";

    SharedPreferences sp;
    int openCount;
    boolean isRated;
    boolean isToRate;
    Context context;

    public RateMe(Context context) {
        sp = context.getSharedPreferences("rateme", Context.MODE_PRIVATE);
        openCount = sp.getInt("count", 0);
        isRated = sp.getBoolean("rated", false);
        // Stored counts 0 to 4 give true; from the sixth construction on, when the stored count is
        // 5 or more, it is false.
        isToRate = !isRated && openCount < 5;

        this.context = context;
        openCount++;
        sp.edit().putInt("count", openCount).apply();
    }

    public void setRated() {
        sp.edit().putBoolean("rated", true).apply();
    }

    public boolean isToRate() {
        return isToRate;
    }

    public void jumpToGoogle(){
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the context may not be an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
