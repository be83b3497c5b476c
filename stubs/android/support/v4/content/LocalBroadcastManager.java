// Stand-in for the support library's LocalBroadcastManager (an AAR only): uses the Context's broadcasts.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LocalBroadcastManager {

    private Context context;

    public static LocalBroadcastManager getInstance(Context context) {
        LocalBroadcastManager manager = new LocalBroadcastManager();
        manager.context = context;
        return manager;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Always returns true; the library's version returns false when no receiver matched.
     */
    public boolean sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
        return true;
    }
}
