/*
 * Runs as a foreground service that receives batches of BLE scan results through start intents and
 * tracks whether the phone is near a beacon with a small state machine. Each onStartCommand batch
 * advances the state once per result. beaconRunnable is started in onCreate and re-posted every
 * second on a shared Handler. It counts ticks spent in BEACON_WAIT_OUT_REGION and marks the device
 * out of region after more than BEACON_TIMEROUT ticks, while a scan seen during that wait restarts
 * the count. State, counter and handler are static, so every instance shares them and they outlive
 * one service lifecycle within the process.
 */
package com.ralrirex.jinbei.Beacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralrirex.lib.BeaconAppUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 后台处理iBeacon
 */
public class PlBeaconService extends Service {

    private static final String TAG = "PlBeaconService";
    public static final String IBEACON = "iBeacon";

    /**
     * 1. 未开始 --> 进入域
     * 2. 进入域 --> 等待外出
     * 3. 等待外出 --> 外出
     * 4  外出 --> 进入域
     */
    public enum BEACON_STATE {
        BEACON_STATE_NONE,
        BEACON_IN_REGION,
        BEACON_WAIT_OUT_REGION,
        BEACON_OUT_REGION
    }

    public static String NOTIFY_NAME = "Ralrirex";
    /**
     * Compared against beacon_out_cnt, which grows by one per roughly one-second tick; because the
     * test is strictly greater than, the out-of-region transition fires on the 11th tick.
     */
    private static final int BEACON_TIMEROUT = 10;   //10s

    /**
     * Starts at BEACON_STATE_NONE when the class loads and is not reset by onCreate, so a
     * recreated service in the same process resumes from the previous state.
     */
    private static BEACON_STATE beacon_state = BEACON_STATE.BEACON_STATE_NONE;
    /**
     * Created during class initialisation with the no-argument constructor, so it is bound to the
     * Looper of the thread that first loads this class, and beaconRunnable runs there.
     */
    private static Handler mHandler = new Handler();
    private static int beacon_out_cnt = 0;
    private static String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "!!! iBeacon wake up app ok");
        NotificationManager notificationManager = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);

        // From Android O a notification must name a channel, so the channel with id IBEACON is
        // created before the builder references it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(IBEACON, NOTIFY_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), IBEACON).build();
            // Both branches use notification id 1, so the service shows the same foreground
            // notification on every platform level.
            startForeground(1, notification);
        } else {
            Notification notification = new Notification.Builder(this).build();
            startForeground(1,notification);
        }

        // Starts the tick loop after 10 ms; the counter is zeroed so a wait period never inherits
        // ticks from an earlier instance.
        mHandler.postDelayed(beaconRunnable, 10);
        beacon_out_cnt = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            // A missing extra yields -1, which is treated as no error; any other code skips the
            // whole batch.
            int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
            intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);

            if (errorCode == -1) {
                // A null list, such as an intent without this extra, skips the batch.
                List<ScanResult> scanResults = (List<ScanResult>)intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);

                if (scanResults != null) {
                    Iterator<ScanResult> it = scanResults.iterator();

                    while(it.hasNext()) {

                        ScanResult result = it.next();
                        BluetoothDevice device = result.getDevice();

                        String btAddr = device.getAddress();

                        // Major and minor are parsed from the raw scan record bytes and are used
                        // only to build deskBtAddr for the log line.
                        int deviceType = BeaconAppUtil.beaconMajor(result.getScanRecord().getBytes());
                        int deviceSn = BeaconAppUtil.beaconMinor(result.getScanRecord().getBytes());
                        String deskBtAddr = BeaconAppUtil.getBtAddr(deviceType,deviceSn);

                        Log.i("iBeacon", "device address " + btAddr + ", name: " + device.getName() + " deskBtAddr:" +deskBtAddr);

                        //判断信号状态
                        if (beacon_state == BEACON_STATE.BEACON_STATE_NONE ||
                                beacon_state == BEACON_STATE.BEACON_OUT_REGION) {       //初始状态 或 外出状态
                            // Each result in the batch advances the state once, so a batch of two
                            // results starting from NONE ends in BEACON_WAIT_OUT_REGION: NONE goes
                            // to IN on the first result and IN goes to WAIT_OUT on the second.
                            beacon_state = BEACON_STATE.BEACON_IN_REGION;
                            Log.w(TAG, "start to send 'inside info' to server...");

                        } else if (beacon_state == BEACON_STATE.BEACON_IN_REGION) {  //进入域状态
                            // BEACON_IN_REGION has no timeout of its own; only the next scan
                            // result moves it into the waiting state, where the tick counter can
                            // fire.
                            beacon_state = BEACON_STATE.BEACON_WAIT_OUT_REGION;

                        } else if (beacon_state == BEACON_STATE.BEACON_WAIT_OUT_REGION) { //等待外出状态
                            //重新开始计时
                            mHandler.removeCallbacks(beaconRunnable);
                            // Removing first keeps a single copy of the runnable queued. Reposting
                            // with the counter at 0 means the beacon must stay unseen for 11 more
                            // ticks before the state becomes BEACON_OUT_REGION.
                            mHandler.postDelayed(beaconRunnable, 10);
                            beacon_out_cnt = 0;
                        }
                    }
                }
            }

        }
        // The restart behaviour is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the static runnable would keep reposting itself on the shared handler
        // after the service is gone.
        mHandler.removeCallbacks(beaconRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reposts itself every second until onDestroy removes it.
     */
    private static Runnable beaconRunnable = new Runnable() {
        public void run() {

            if (beacon_state == BEACON_STATE.BEACON_WAIT_OUT_REGION) {  //等待外出状态
                // The counter only grows in the waiting state; in every other state ticks pass
                // without changing it.
                beacon_out_cnt++;

                if (beacon_out_cnt > BEACON_TIMEROUT) {
                    beacon_out_cnt = 0;
                    // Zeroing the counter lets the next wait period start from 0, and
                    // BEACON_OUT_REGION lets the next scan result move the state back to
                    // BEACON_IN_REGION.
                    beacon_state = BEACON_STATE.BEACON_OUT_REGION;

                    Log.w(TAG, "start to send 'outside info' to server...");
                }
            }
            // Rescheduled on every tick whatever the state, so the loop runs until onDestroy.
            mHandler.postDelayed(beaconRunnable, 1000);       //1s
        }
    };
}
