/*
 * While started, broadcasts the COUNTDOWN_BR intent with the extra "countdown" set to
 * "countdownRoute" every 30 seconds so that receivers can refresh. A java.util.Timer runs
 * TimeDisplay on its own thread, TimeDisplay posts to mHandler, and that hands an empty Message to
 * messageHandler, whose handleMessage sends the broadcast. onBind throws, so the service can only
 * be started, not bound.
 */
package bbsr.crut.mobus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshViewsService extends Service {
    private static final String TAG = "RefreshRouteService";
    public static final String COUNTDOWN_BR = "nmmt.tracker.com.nmmc.countdown_br";
    Intent bi;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    public static final int notify = 20000;

    public RefreshViewsService() {
        bi = new Intent(COUNTDOWN_BR);
    }


    @Override
    public void onCreate() {}


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start cancels the running timer and schedules a new one, so ticks go on.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first tick comes at once with delay 0, then one every 30,000 ms at a fixed rate.
        // START_STICKY asks the system to recreate the service after killing it.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, 30000);
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }


    class TimeDisplay extends TimerTask {
        @Override
        public void run() {
            // Both Handlers are built with the service, so the work moves off the timer thread
            // onto the looper of the thread that built them, where sendBroadcast runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    messageHandler.sendMessage(msg);
                }
            });
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The same Intent is reused on every tick, and putExtra overwrites the same key each
            // time.
            bi.putExtra("countdown", "countdownRoute");
            sendBroadcast(bi);
            super.handleMessage(msg);
        }
    };
}
