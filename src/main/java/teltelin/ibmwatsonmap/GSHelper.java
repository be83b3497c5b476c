/*
 * Keeps string settings in one private SharedPreferences file, where a missing key reads back as
 * an empty string, and shows long toasts.
 */
package teltelin.ibmwatsonmap;

import android.content.Context;
import android.widget.Toast;

public class GSHelper {

    public static String getSPData(Context context, String key) {
        return context.getSharedPreferences("GSHelper", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveSPData(Context context, String key, String value) {
        // apply() writes in the background, so a read straight after sees the value in memory.
        context.getSharedPreferences("GSHelper", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
