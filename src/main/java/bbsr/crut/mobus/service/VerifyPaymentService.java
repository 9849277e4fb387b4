/*
 * Broadcasts the intent "bbsr.tracker.com.service.countdown_br" with the extra "countdown" set to
 * "countdownRoute" on a timer while the service is started. A java.util.Timer fires TimeDisplay,
 * which posts to mHandler, which passes an empty Message to messageHandler, which sends the
 * broadcast. It cannot be bound because onBind throws.
 */
package bbsr.crut.mobus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyPaymentService extends Service {
    private static final String TAG = "VerifyPaymentService";
    public static final String COUNTDOWN_BR = "bbsr.tracker.com.service.countdown_br";
    Intent bi;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    public VerifyPaymentService() {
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
        // A repeat start cancels the running timer and schedules a new one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The delay is 1000 * 240 = 240,000 ms, so the first broadcast comes after four minutes
        // and then one follows every 10,000 ms. The timer keeps running until a new start replaces
        // it or onDestroy cancels it.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 1000 * 240, 10000);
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
            // Moves from the timer thread to the looper of the thread that created the Handler
            // fields before the broadcast is sent.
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
            bi.putExtra("countdown", "countdownRoute");
            sendBroadcast(bi);
            super.handleMessage(msg);
        }
    };
}
