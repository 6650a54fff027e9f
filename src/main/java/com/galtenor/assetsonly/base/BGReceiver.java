/*
 * Forwards broadcasts to BaseService, attaching the received intent, unless a global switch or a
 * stored preference turns this off. Connectivity changes are debounced: each one replaces the
 * saved intent and context and restarts a 3000 ms timer, so only the last of a burst starts the
 * service.
 */
package com.galtenor.assetsonly.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import com.galtenor.assetsonly.util.AppLog;
import com.galtenor.assetsonly.util.Switches;

public class BGReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();
    private Intent pendingIntent;
    private Context savedContext;

    /**
     * Reads the fields when it runs, so it uses the latest stored connectivity intent.
     */
    private Runnable delayedStartTask = new Runnable() {
        @Override
        public void run() {
            startBaseService(savedContext, pendingIntent);
        }
    };

    /**
     * Failures are logged and swallowed, so onReceive never throws from here.
     */
    private void startBaseService(Context context, Intent intent) {
        try {
            AppLog.log("BGReceiver", "BGReceiver " + intent.getAction());
            Intent startServiceIntent = new Intent(context, BaseService.class);
            startServiceIntent.putExtra("from", 2);
            startServiceIntent.putExtra("intent", intent);
            BaseUtil.startService(startServiceIntent, context);
        } catch (Exception e) {
            AppLog.log("BGReceiver", "startService e=" + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Switches.isDisabled()) {
            return;
        }

        if (intent == null || intent.getAction() == null) {
            return;
        }

        // Defaults to true, so forwarding stays on when the preference was never set.
        if (!Prefs2.getBoolean(context, "USE_LEBIAN", true)) {
            return;
        }

        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Connectivity changes come in bursts; only the last one within 3 seconds starts the service.
            pendingIntent = intent;
            savedContext = context;
            // Cancelling first is what debounces: broadcasts at 0 s and 1 s give one start at 4 s.
            handler.removeCallbacks(delayedStartTask);
            handler.postDelayed(delayedStartTask, 3000);
        } else {
            startBaseService(context, intent);
        }
    }
}
