/*
 * Runs a once-a-second loop on the main thread that posts the time elapsed since the stored link
 * start. Once a connected user is neither a member nor in a free trial, it ends the VPN session
 * through EventBus. onStartCommand starts or restarts the loop, and onDestroy stops it.
 */
package de.blinkt.openvpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import unnamed.ConnectTimeEvent;
import unnamed.DateUtils;
import unnamed.StopEvent;
import unnamed.UserManager;

/** Posts the time connected every second; stops the VPN when a non-member's free time runs out. */
public class ChangeConnTimeService extends Service {

    /**
     * Bound to the main looper, so each tick and its EventBus posts run on the UI thread, whatever
     * thread started the service.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Date begin = DateUtils.parseDate(DateUtils.getLinkStartTime());
            // A missing or unparsable start time shows 0, and a start time in the future is
            // clamped to 0 instead of a negative count; e.g. a start 90 500 ms ago gives 90
            // seconds.
            long seconds = begin == null ? 0 : Math.max(0, (System.currentTimeMillis() - begin.getTime()) / 1000);
            EventBus.getDefault().post(new ConnectTimeEvent(DateUtils.formatSeconds((int) seconds)));
            // When time is up it posts a StopEvent and the string event, stops the service and
            // returns without rescheduling, which ends the loop.
            if (VpnStatus.isConnected() && !UserManager.isMember() && !UserManager.isInFreeTrial()) {
                EventBus.getDefault().post(new StopEvent());
                EventBus.getDefault().post("freeHoursTimeUp");
                stopSelf();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending tick first keeps repeated start commands from running two loops at
        // once.
        handler.removeCallbacks(tick);
        handler.post(tick);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
