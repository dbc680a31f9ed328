/*
 * An Android Service that wraps BLE scanning for beacons in two modes. scanIBeaconDevices runs an
 * unfiltered in-process scan whose results pass through scanCallback. That callback keeps only
 * what BeaconAppUtil.isIBeaconDev accepts and forwards it to the BeaconCallback set by
 * registerBeaconCallback. The monitorIBeaconDevice overloads instead register a system-filtered
 * scan, by address or by UUID/major/minor, that delivers matches to a PendingIntent starting a
 * foreground service in the same package. onCreate publishes the instance through getInstance and
 * resolves the adapter; the scan methods fetch the adapter and the static scanner lazily and
 * return BeaconUtil status codes.
 */
package com.ralrirex.lib;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * iBeacon manager of RalriRex
 */
public class BeaconManager extends Service
{
    private static final String TAG = "PLBeaconManager";

    /**
     * Manufacturer ID passed to ScanFilter.setManufacturerData. 76 is 0x4C, the leading byte of
     * BeaconAppUtil's prefix.
     */
    private static final int APPLE_MANUFACTURER_ID = 76;
    public static final String LIB_VERSION = "2.0.3";

    /**
     * Used as the action of the Intent wrapped in the monitoring PendingIntent, which setPackage
     * restricts to this app.
     */
    private static String BLE_SERVICE_CLASS_NAME = "com.ralrirex.ibeacon.BleService";

    private final String expireDate = "2019-09-30 00:00:00";
    private final IBinder binder = new LocalBinder();
    /**
     * Tracks only the scan started by scanIBeaconDevices, so a restart stops the old scan first
     * and onDestroy knows to stop it. Scans registered by monitorIBeaconDevice are not tracked
     * here.
     */
    private boolean scanning = false;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BeaconCallback callback = null;

    /**
     * Set in onCreate and not cleared anywhere here. getInstance therefore returns null until the
     * service is created, and keeps returning the last instance after it is destroyed.
     */
    private static BeaconManager instance;

    public static BeaconManager getInstance()
    {
        return instance;
    }

    private static boolean isAppExpire()
    {
        boolean expire = true;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currNowDate = new Date(System.currentTimeMillis());
        expire = sdf.format(currNowDate).compareTo("2019-09-30 00:00:00") >= 0;

        return expire;
    }

    public class LocalBinder extends Binder
    {
        /**
         * Lets a component bound through onBind call this service's methods directly; a local
         * Binder like this is usable only within the same process.
         */
        public BeaconManager getService()
        {
            return BeaconManager.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        BeaconUtil.print(TAG, "onBind intent:" + intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        BeaconUtil.print(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;

        /**
         * check that Bluetooth is present and enabled
         */
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is absent or off, the method returns and bluetoothManager and
        // bluetoothAdapter stay null. The scan methods then fall back to
        // BluetoothAdapter.getDefaultAdapter.
        if (btAdapter == null || !btAdapter.isEnabled())
        {
            BeaconUtil.print(TAG, "init fail");
            return;
        }
        BeaconUtil.print(TAG, "ibeacon lib: " + LIB_VERSION);

        if (bluetoothManager == null)
        {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null)
            {
                BeaconUtil.print(TAG, "Bluetooth Manager is null");
                return;
            }
        }

        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null)
            {
                BeaconUtil.print(TAG, "Bluetooth Adapter is null");
            }
        }
    }

    @Override
    public void onDestroy()
    {
        BeaconUtil.print(TAG, "service ondestry");
        // Only the callback scan is stopped here; PendingIntent scans started by
        // monitorIBeaconDevice are left registered.
        if (scanning)
        {
            scanIBeaconDevices(false);
        }
    }

    public BeaconManager()
    {
    }

    /**
     * 注册Beacon过滤后的设备扫描回调
     *
     * @param beaconCallback
     */
    public void registerBeaconCallback(BeaconCallback beaconCallback)
    {
        // Replaces any earlier callback. With null, scanCallback still filters results but passes
        // them to no one.
        this.callback = beaconCallback;
    }

    /**
     * start or stop an unfiltered low latency scan, results go to the registered callback
     */
    @SuppressWarnings("deprecation")
    public int scanIBeaconDevices(boolean enable)
    {
        BeaconUtil.print(TAG, "scanIBeaconDevices " + enable);
        // Returns PL_BT_ERR (1) when no adapter or no LE scanner can be obtained;
        // getBluetoothLeScanner yields null while Bluetooth is off.
        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //confirm bt presence
            if (bluetoothAdapter == null)
            {
                return BeaconUtil.PL_BT_ERR;
            }
        }
        // scanner is static, so once obtained it is reused by every instance and by both monitor
        // methods without being fetched again.
        if (scanner == null)
        {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null)
            {
                return BeaconUtil.PL_BT_ERR;
            }
        }

        // Stopping clears the flag and calls stopScan even when no scan was running.
        if (!enable)
        {
            {
                scanning = enable;
                scanner.stopScan(scanCallback);
            }
        }
        else
        {
            // A running scan is stopped and given 50 ms before the restart. Starting again with a
            // callback that is already scanning is reported by Android through onScanFailed
            // instead of starting a new scan.
            if (scanning)
            {
                scanner.stopScan(scanCallback);
                BeaconUtil.sleep(50);
            }
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            ScanSettings scanSettings = builder.build();
            // A null filter list reports every advertisement; the beacon test happens afterwards
            // in scanCallback.
            scanner.startScan(null, scanSettings, scanCallback);
            this.scanning = enable;
        }
        return BeaconUtil.PL_OK;
    }

    private final ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public final void onScanResult(int callbackType, ScanResult result)
        {
            // Called per result. The device must pass both the address-or-name test and the
            // manufacturer prefix test, and the raw record bytes are passed on unparsed.
            if (BeaconAppUtil.isIBeaconDev(result.getDevice(), result.getScanRecord().getBytes()))
            {
                if (null != callback)
                {
                    callback.beaconDeviceFound(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
                }
            }
        }

        @Override
        public final void onScanFailed(int errorCode)
        {
            super.onScanFailed(errorCode);
            // Failures are only logged; the scanning flag keeps its value.
            Log.d(TAG, "onScanFailed: " + errorCode);
        }
    };

    private static BluetoothLeScanner scanner;

    /**
     * start to monitor an iBeacon
     * @param enable
     * @param devBtAddr the required iBeacon
     * @return
     */
    @SuppressWarnings("deprecation")
    public int monitorIBeaconDevice(boolean enable, String devBtAddr)
    {
        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //confirm bt presence
            if (bluetoothAdapter == null)
            {
                return BeaconUtil.PL_BT_ERR;
            }
        }
        if (scanner == null)
        {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null)
            {
                return BeaconUtil.PL_BT_ERR;
            }
        }

        // Both overloads need API 26 for getForegroundService and the PendingIntent form of
        // startScan. Below that they return PL_BT_ERR without scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent intent = new Intent(BLE_SERVICE_CLASS_NAME).setPackage(getPackageName());
            // The same action, package and request code 1 yield an equal PendingIntent on each
            // call, which is how stopScan(pi) finds the scan started earlier. The UUID overload
            // builds this same PendingIntent.
            PendingIntent pi = PendingIntent.getForegroundService(this, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (!enable)
            {
                scanner.stopScan(pi);
            }
            else
            {
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                // Aggressive matching with all-matches delivery asks for a result per matching
                // advertisement, and legacy mode limits the scan to legacy advertisements.
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setLegacy(true);//Legacy mode
                ScanSettings scanSettings = builder.build();

                List<ScanFilter> scanFilters = new ArrayList<>();
                ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
                // Exact address match. ScanFilter.Builder throws IllegalArgumentException for a
                // string that is not a valid address, such as one in lower-case; getBtAddr's
                // output has the accepted form.
                filterBuilder.setDeviceAddress(devBtAddr);
                scanFilters.add(filterBuilder.build());
                //Start scan with filter and setting
                scanner.startScan(scanFilters, scanSettings, pi);
            }
            return BeaconUtil.PL_OK;
        }
        return BeaconUtil.PL_BT_ERR;
    }

    /**
     * start to monitor an iBeacon
     * @param enable
     * @param beaconUUID iBeacon uuid
     * @param major iBeacon major, -1 to match any
     * @param minor iBeacon minor, -1 to match any
     * @return
     */
    @SuppressWarnings("deprecation")
    public int monitorIBeaconDevice(boolean enable, String beaconUUID, int major, int minor)
    {
        // Only the length of 36 and the presence of a dash are checked. A rejected UUID returns
        // PL_BT_BEACON_UUID_ERR (5) before Bluetooth is touched.
        if (36 == beaconUUID.length() && beaconUUID.contains("-"))
        {
            // do nothing
        }
        else
        {
            return BeaconUtil.PL_BT_BEACON_UUID_ERR;
        }

        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //confirm bt presence
            if (bluetoothAdapter == null)
            {
                return BeaconUtil.PL_BT_ERR;
            }
        }
        if (scanner == null)
        {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null)
            {
                return BeaconUtil.PL_BT_ERR;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Intent that starts the service named by BLE_SERVICE_CLASS_NAME when a match is found
            Intent intent = new Intent(BLE_SERVICE_CLASS_NAME).setPackage(getPackageName());
            // Equal to the PendingIntent of the address overload, since action, package and
            // request code 1 all match.
            PendingIntent pending = PendingIntent.getForegroundService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (!enable)
            {
                scanner.stopScan(pending);
            }
            else
            {
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setLegacy(true);//Legacy mode
                ScanSettings scanSettings = builder.build();

                byte btAdvData[] = null;
                // ScanFilter compares these bytes against the start of the advertised manufacturer
                // data, so leaving fields off widens the match. Both major and minor give 22
                // bytes, major alone 20, and otherwise 18 bytes covering only type, length and
                // UUID. A minor given with major -1 falls to the else branch and is dropped.
                // Example: major 1 and minor 2 put 00 01 00 02 at bytes 18..21.
                if (-1 != major && -1 != minor)
                {
                    //| type, 1byte | length, 1byte | UUID, 16byte | major, 2byte | minor, 2byte |
                    btAdvData = new byte[22];
                    // The casts keep the low 16 bits in big-endian order, matching how beaconMajor
                    // and beaconMinor read them back.
                    btAdvData[18] = (byte) (major >> 8);
                    btAdvData[19] = (byte) major;
                    btAdvData[20] = (byte) (minor >> 8);
                    btAdvData[21] = (byte) minor;
                }
                else if (-1 != major)
                {
                    btAdvData = new byte[20];
                    btAdvData[18] = (byte) (major >> 8);
                    btAdvData[19] = (byte) major;
                }
                else
                {
                    btAdvData = new byte[18];
                }

                // The same type/length pair as the last two bytes of BeaconAppUtil's prefix. The
                // manufacturer ID is not in this array because setManufacturerData takes it
                // separately.
                btAdvData[0] = 0x02;
                btAdvData[1] = 0x15;
                // Dashes are stripped and the hex is decoded, and the first 16 decoded bytes fill
                // btAdvData[2..17].
                System.arraycopy(BeaconUtil.hexStringToBytes(beaconUUID.replace("-", "")), 0, btAdvData, 2, 16);
                Log.d(TAG, "beacon adv: " + BeaconUtil.byte2HexStr_haspace(btAdvData));

                List<ScanFilter> scanFilters = new ArrayList<>();
                ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
                // No mask is given, so every byte in btAdvData, including the UUID, must match
                // exactly.
                filterBuilder.setManufacturerData(APPLE_MANUFACTURER_ID, btAdvData);
                scanFilters.add(filterBuilder.build());

                //Start scan with filter and setting
                scanner.startScan(scanFilters, scanSettings, pending);
            }
            return BeaconUtil.PL_OK;
        }
        return BeaconUtil.PL_BT_ERR;
    }

}
