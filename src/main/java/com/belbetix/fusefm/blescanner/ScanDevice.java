/*
 * Scans for Bluetooth LE advertisements, picks out iBeacon frames that carry one fixed UUID, and
 * sends local broadcasts when such a beacon comes into or goes out of range. Every scan result
 * goes through parseDevices: a device not yet known is added to mDeviceArrayList and queued in
 * mArrayScanModel, and parseBLEDevices drains that queue through decodeIbeacon and the RSSI
 * threshold kept in the "Login" preferences. Repeat sightings of an address held in hasmap are
 * checked against the same threshold for leaving range. Below Android O, a pair of Rx timers
 * restarts the scan in a loop. A scan failure stops scanning, clears all device state and, for a
 * registration failure, power-cycles the adapter and scans again.
 */
package com.belbetix.fusefm.blescanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbetix.fusefm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.schedulers.TimeInterval;

/**
 * Keeps all scan state in instance fields that the scan callbacks, the Rx timers and the Handler
 * runnables all change; the timers deliver on the main thread.
 */
public class ScanDevice {

    LocalBroadcastManager localBroadcastManager;

    SharedPreferences preferences;

    /**
     * Set by setTenMinTimeUsingRx and setFiveSecondTimeUsingRx, and cancelled together by
     * stopHandlers.
     */
    Subscription subscription10MinTimer, subscription5SecTimer;

    /**
     * Becomes true only when a result arrives, not when a scan is started, and stopScanning clears
     * it; so scanLEDevice will start again while an earlier scan is still silent.
     */
    public boolean isScanning = false;

    public boolean isScanFailed = false;

    /**
     * Goes up by one on each onScanFailed and back to 0 on the next modern-API result.
     */
    public int counteFailed = 0;

    /**
     * Set to 0 both on every modern-API result and on every failure.
     */
    public  int countForCheckScan = 0;


    private ScanCallback scanCallback;

    private ScanSettings scanSettings;

    /**
     * Below O it stays empty. On O and O_MR1 it gets the manufacturer-data filter. On P and above
     * scanLEDevice replaces it with one empty filter, which matches any advertisement.
     */
    private List<ScanFilter> filters = new ArrayList<>();

    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private String TAG = getClass().getSimpleName();
    /**
     * Membership decides whether a sighting is new, so it gets queued for decoding, or a repeat. A
     * device that fails decoding, has another UUID, fails the RSSI test or is held back by the
     * delivery window is removed, so its next sighting queues it again.
     */
    public ArrayList<BluetoothDevice> mDeviceArrayList = null;
    /**
     * FIFO queue of first sightings waiting for decoding; index 0 is always the next one
     * parseBLEDevices handles.
     */
    private ArrayList<ScanDataModel> mArrayScanModel = null;
    private BluetoothLeScanner mLEScanner;

    /**
     * True while parseBLEDevices is draining the queue, so parseDevices does not start a second
     * drain.
     */
    private boolean isDecodeRunning = false;

    /**
     * The constructor starts a scan right away, so the context must give a Bluetooth service and
     * be fit for the local broadcasts and the preferences this class uses.
     */
    public ScanDevice(Context context){
        final BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        this.context = context;
        mDeviceArrayList = new ArrayList<>();
        mArrayScanModel = new ArrayList<>();
        localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        preferences = this.context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        scanLEDevice();
    }

    /**
     * Keyed by device address; parseDevices reads it only for the out-of-range check, and
     * clearHashMapAndList empties it.
     */
    public LinkedHashMap<String, BeaconModel> hasmap = new LinkedHashMap<>();

    public void scanLEDevice() {
        Log.e(TAG, " scanLEDevice ");
        try {
            if (!isScanning){
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    // On O and above no restart timer is set; the 10-minute stop and 5-second
                    // restart cycle runs only below O.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.e(TAG,"foreground service");
                    } else {
                        setTenMinTimeUsingRx();
                    }
                    // Below Lollipop the legacy API runs with no filters or settings, and results
                    // come through mLeScanCallback.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                    } else {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                            // An empty data array puts no limit on the payload, so the filter
                            // matches on the manufacturer id alone.
                            ScanFilter.Builder filter = new ScanFilter.Builder();
                            filter.setManufacturerData(76, new byte[]{});
                            ScanFilter iBeaconFilter = filter.build();
                            filters.add(iBeaconFilter);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            filters = Collections.singletonList(new ScanFilter.Builder().build());
                        }
                        ScanSettings.Builder builder = new ScanSettings.Builder();
                        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                        scanSettings = builder.build();
                        mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        // a scan started before, with no result heard yet, gives way to this one
                        if (mLEScanner != null && scanCallback != null)
                            mLEScanner.stopScan(scanCallback);
                        // A new ScanCallback object is built on every start, which is why the old
                        // one is stopped first; stopScan finds a scan only by the callback object
                        // that started it.
                        registerCallBack();
                        // The adapter state is checked again right before starting, since the
                        // adapter can turn off between the first check and here.
                        if (mLEScanner != null && mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                            mLEScanner.startScan(filters, scanSettings, scanCallback);
                    }
                } else {
                    Log.e(TAG,"Bluetooth is not turned off");
                }
            }else {
                Log.e(TAG, " isScanning true ");
            }
        } catch (Exception e) {
            Log.e(TAG, "scanLEDevice exe:" + e.getLocalizedMessage());
        }
    }



    protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * isScanning is cleared before stopping, so a failed stop still lets the next scanLEDevice
     * start; stopHandlers then cancels both restart timers.
     */
    public void stopScanning() {
        isScanning = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                        && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                if (mLEScanner != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                        && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
                    mLEScanner.stopScan(scanCallback);
            }
        } catch (Exception ignored) {
        }
        stopHandlers();
    }

    public void stopHandlers(){
        unsubscribe10MinTimer();
        unsubscribe5SecTimer();
    }

    /**
     * After this every device counts as unseen, so its next sighting is queued and decoded again.
     */
    public void clearHashMapAndList() {
        if (hasmap != null) {
            hasmap.clear();
        }
        if (mDeviceArrayList != null) {
            mDeviceArrayList.clear();
        }

        if (mArrayScanModel != null) {
            mArrayScanModel.clear();
        }
    }

    private void registerCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    // A result proves the scan is live, so the failure state is reset before
                    // parsing.
                    isScanning = true;

                    isScanFailed = false;
                    counteFailed = 0;
                    countForCheckScan = 0;

                    parseDevices(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "-----onScanFailed----" + errorCode);
                    counteFailed = counteFailed + 1;
                    isScanFailed = true;
                    countForCheckScan = 0;
                    // Scanning is stopped and all state cleared before any power cycle; for other
                    // error codes scanning stays stopped, because stopScanning also cancels the
                    // timers, until scanLEDevice is called again.
                    stopScanning();
                    clearHashMapAndList();
                    if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                        powerCycleBluetooth();
                    }
                }

                // Batched results are dropped; the settings built in scanLEDevice set no report
                // delay, so results come through onScanResult.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                }
            };
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // The legacy path only marks scanning as live; it does not reset the failure counters.
            isScanning = true;

            parseDevices(device, rssi, scanRecord);
        }
    };

    // Power-cycles Bluetooth (at most once a minute) and restarts scanning afterwards.
    private void powerCycleBluetooth() {
        long currentTimeMillis = System.currentTimeMillis();
        // mLastBluetoothPowerCycleTime starts at 0, so the first failure always cycles; a second
        // failure 30000 ms later is skipped, and one 60000 ms or more later cycles again.
        if (currentTimeMillis - mLastBluetoothPowerCycleTime >= 60000L) {
            mLastBluetoothPowerCycleTime = currentTimeMillis;
            setBluetooth(false);
            // Timeline: off at 0 s, on at 4 s, scanning again at 6 s. enable and disable only
            // start an asynchronous change, which is why the delays are there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    setBluetooth(true);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Leftover timers are cancelled before scanLEDevice, which below O
                            // sets a fresh 10-minute timer.
                            stopHandlers();
                            scanLEDevice();
                        }
                    }, 2000);
                }
            }, 4000);
        }
    }

    long mLastBluetoothPowerCycleTime = 0;

    public void setBluetooth(boolean enable) {
        // Uses the default adapter rather than mBluetoothAdapter, and does nothing if the adapter
        // is already in the wanted state.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Handles the head of the queue, removes it, and calls itself while items remain, so the call
     * depth grows with the queue length. A head that does not decode or has another UUID is
     * dropped and forgotten; a matching one goes to the RSSI and delivery-window checks.
     */
    private void parseBLEDevices() {
        if (mArrayScanModel != null && mArrayScanModel.size() > 0) {
            isDecodeRunning = true;

            ScanDataModel scanDataModel = mArrayScanModel.get(0);
            BeaconModel beaconModel = decodeIbeacon(scanDataModel.getScanRecord(), scanDataModel.getmDevice(), scanDataModel.getRssi());
            if (beaconModel != null && scanDataModel != null) {
                // bytesToHex gives uppercase hex, and the comparison ignores case, so the letter
                // case of the constant does not matter.
                if (beaconModel.getBeaconUUID().equalsIgnoreCase("B9407F30-F5F8-466E-AFF9-25556B57FE6D") ) {
                    beaconModel.setDeviceMacaddress(scanDataModel.getmDevice().getAddress());
                    beaconModel.setDeviceRssi(scanDataModel.getRssi());
                    ArrayList<Integer> rssilis = new ArrayList<>();
                    rssilis.add(beaconModel.getDeviceRssi());
                    beaconModel.setRssilist(rssilis);
                    beaconModel.setCount(0);

                    // The threshold is read from the preferences as a string on every decoded
                    // beacon, so a change there takes effect with the next one.
                    int rssiThreshold = Integer.parseInt(preferences.getString("beacon_api_key",""));

                    // decodeIbeacon set this from the scan RSSI, so it equals the deviceRssi set
                    // just above.
                    int rssi = beaconModel.getRssi();

                    // Strictly greater: with a threshold of -70, a reading of -65 passes and -70
                    // does not.
                    if (rssi > rssiThreshold) {
                        if (localBroadcastManager != null) {
                            String beaconDate = preferences.getString("beacon_date","");
                            // An empty stored date means no broadcast has been sent yet, so the
                            // first match is delivered at once.
                            if (!beaconDate.equalsIgnoreCase("")) {
                                // Delivery window in minutes; the default "0" makes every match
                                // due.
                                int deliver_every = Integer.parseInt(preferences.getString("only_deliver_once_every","0"));
                                long currentTimeInMillis = new Date().getTime();
                                long beaconTimeInMillis = Long.valueOf(beaconDate);
                                // Example: stored 10:00:00, now 10:04:59, difference 299000 ms,
                                // which gives 4 minutes; with deliver_every 5 the match is held
                                // back.
                                int diffInminute = getDiffrentMinute(currentTimeInMillis, beaconTimeInMillis);
                                if (diffInminute >= deliver_every) {
                                    Log.e(TAG, "******** IBeacon Found 1********");
                                    beaconModel.setBeaconDate(new Date());
                                    beaconModel.setInRange(true);
                                    // The stamp sits under one preference key, so the window is
                                    // shared by all beacons, not kept per device.
                                    setDateinPref(new Date().getTime());
                                    Intent intent1 = new Intent();
                                    intent1.setAction("ACTION_BEACON_In_Range");
                                    intent1.putExtra(context.getString(R.string.beaconData), beaconModel);
                                    localBroadcastManager.sendBroadcast(intent1);
                                }else {
                                    // A held-back device is forgotten, so its next sighting is
                                    // queued and the window checked again.
                                    mDeviceArrayList.remove(scanDataModel.getmDevice());
                                }
                            } else {
                                Log.e(TAG, "******** IBeacon Found 2********");
                                beaconModel.setBeaconDate(new Date());
                                beaconModel.setInRange(true);
                                setDateinPref(new Date().getTime());
                                Intent intent1 = new Intent();
                                intent1.setAction("ACTION_BEACON_In_Range");
                                intent1.putExtra(context.getString(R.string.beaconData), beaconModel);
                                localBroadcastManager.sendBroadcast(intent1);
                            }
                        }
                    } else {
                        Log.e(TAG, "rssi not match. current rssi is : " + rssi);
                        // A weak beacon is forgotten too, so it is judged again the next time it
                        // is heard.
                        mDeviceArrayList.remove(scanDataModel.getmDevice());
                    }
                    mArrayScanModel.remove(0);
                    if (mArrayScanModel != null && mArrayScanModel.size() > 0) {
                        parseBLEDevices();
                    }else {
                        isDecodeRunning = false;
                    }
                } else {
                    mArrayScanModel.remove(0);
                    mDeviceArrayList.remove(scanDataModel.getmDevice());

                    if (mArrayScanModel != null && mArrayScanModel.size() > 0) {
                        parseBLEDevices();
                    }else {
                        isDecodeRunning = false;
                    }
                }
            } else {
                mArrayScanModel.remove(0);
                mDeviceArrayList.remove(scanDataModel.getmDevice());
                if (mArrayScanModel != null && mArrayScanModel.size() > 0) {
                    parseBLEDevices();
                }else {
                    isDecodeRunning = false;
                }
            }
        }
    }

    /**
     * Integer division truncates toward zero: 119999 ms gives 1, and a stored time in the future
     * gives 0 or less.
     */
    private int getDiffrentMinute(long currentTimeInMillis, long beaconTimeInMillis) {
        long diff = currentTimeInMillis - beaconTimeInMillis;
        return (int) (diff/60000L);
    }



    /**
     * Two uppercase hex digits per byte, high nibble first; {0x0A, 0xFF} gives "0AFF". Masking
     * with 0xFF keeps bytes of 0x80 and up from giving negative indexes.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void parseDevices(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // BluetoothDevice equality compares addresses, so contains treats a sighting of the same
        // address as a repeat.
        if (mDeviceArrayList != null && mDeviceArrayList.contains(device)) {
            // A repeat sighting does anything only when its address is in hasmap.
            if (hasmap != null && hasmap.containsKey(device.getAddress())) {
                BeaconModel beaconModel = hasmap.get(device.getAddress());
                beaconModel.setCount(0);
                beaconModel.setRssi(rssi);
                int rssiThreshold = Integer.parseInt(preferences
                        .getString("beacon_api_key",""));
                // With a threshold of -70, a reading of -71 sends one out-of-range broadcast;
                // clearing inRange stops repeats until something sets it true again. A reading
                // equal to the threshold counts as neither in nor out.
                if (rssi < rssiThreshold && beaconModel.isInRange()) {
                    beaconModel.setInRange(false);
                    beaconModel.setBeaconDate(new Date());
                    setDateinPref(new Date().getTime());
                    Intent intent1 = new Intent();
                    intent1.setAction("ACTION_BEACON_Out_Range");
                    intent1.putExtra(context.getString(R.string.beaconData), beaconModel);
                    localBroadcastManager.sendBroadcast(intent1);
                }
            }
        } else {
            // The device is recorded before decoding, so sightings during the drain take the
            // repeat path instead of being queued twice.
            mDeviceArrayList.add(device);
            ScanDataModel scanDataModel = new ScanDataModel();
            scanDataModel.setDeviceMacaddress(device.getAddress());
            scanDataModel.setDeviceName(device.getName());
            scanDataModel.setmDevice(device);
            scanDataModel.setRssi(rssi);
            scanDataModel.setScanRecord(scanRecord);
            mArrayScanModel.add(scanDataModel);
            // A drain starts when this is the only queued item or when no drain is running;
            // otherwise the running drain picks it up.
            if (mArrayScanModel.size() == 1){
                parseBLEDevices();
            }else if (!isDecodeRunning){
                parseBLEDevices();
            }
        }
    }

    // Looks for the iBeacon prefix (0x02 0x15) and reads UUID, major and minor from the record.
    private BeaconModel decodeIbeacon(byte[] scanRecord, BluetoothDevice mDevice, int rssi) {
        // Tries offsets 2 to 5 for the prefix bytes at startByte+2 and +3. The length check of
        // startByte+25 keeps every read below, up to startByte+24, inside the array.
        int startByte = 2;
        boolean patternFound = false;

        while (startByte <= 5) {
            if (scanRecord != null && scanRecord.length >= startByte + 25 &&
                    (scanRecord[startByte + 2] & 0xff) == 0x02 &&
                    (scanRecord[startByte + 3] & 0xff) == 0x15) {
                patternFound = true;
                break;
            }
            startByte++;
        }
        BeaconModel beaconModel = null;
        if (patternFound) {
            byte[] uuidBytes = new byte[16];
            // The 16 UUID bytes follow the 2-byte prefix, starting at startByte+4.
            System.arraycopy(scanRecord, startByte + 4, uuidBytes, 0, 16);
            String hexString = bytesToHex(uuidBytes);
            // Splits the 32 hex digits into groups of 8-4-4-4-12 joined by hyphens.
            StringBuilder sb = new StringBuilder();
            sb.append(hexString.substring(0, 8));
            sb.append("-");
            sb.append(hexString.substring(8, 12));
            sb.append("-");
            sb.append(hexString.substring(12, 16));
            sb.append("-");
            sb.append(hexString.substring(16, 20));
            sb.append("-");
            sb.append(hexString.substring(20, 32));
            // Major and minor are big-endian: bytes 0x01 0x02 give 258.
            int major = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);
            int minor = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);
            // Read as a signed Java byte, so 0xC5 gives -59.
            int txPower = (scanRecord[startByte + 24]);
            beaconModel = new BeaconModel();
            beaconModel.setDeviceMacaddress(mDevice.getAddress());
            beaconModel.setBeaconUUID(sb.toString());
            beaconModel.setRssi(rssi);
            beaconModel.setBeaconMajor(major);
            beaconModel.setBeaconMinor(minor);
            beaconModel.setInRange(true);
            beaconModel.setCount(0);
        }
        return beaconModel;
    }

    /**
     * Acts only below N; on N and above it only logs.
     */
    public void resetScanning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (isScanning) {
                stopScanning();
                // The seen list is emptied so that every device is decoded again after the
                // restart, which comes 2 seconds later.
                if (mDeviceArrayList != null && mDeviceArrayList.size() > 0) {
                    mDeviceArrayList.clear();
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scanLEDevice();
                    }
                }, 2000);
            } else {
                scanLEDevice();
            }
        } else {
            Log.e(TAG, " < Build.VERSION_CODES.N");
        }
    }



    // Every 10 minutes stops scanning and schedules a restart after 5 seconds.
    public void setTenMinTimeUsingRx() {
        // Any earlier 10-minute timer is cancelled first, so only one runs. The first tick calls
        // stopScanning, which also cancels this subscription, so each timer fires once. The cycle
        // goes on because the 5-second timer calls scanLEDevice, which below O sets a new
        // 10-minute timer.
        try {
            if (subscription10MinTimer != null) {
                subscription10MinTimer.unsubscribe();
                subscription10MinTimer = null;
                Log.e(TAG, "subscription10MinTimer unsubscribe ");
            }
        } catch (Exception e) {
            Log.e(TAG, "TenMinTime exe:" + e.getLocalizedMessage());
        }
        Log.e(TAG, "---10Min timer set---");
        // Ticks are made on the io scheduler but handled on the main thread, so stopScanning and
        // scanLEDevice run there.
        subscription10MinTimer = Observable
                .interval(10, TimeUnit.MINUTES)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "subscription10MinTimer error :" + throwable.getMessage());
                    }
                }).doOnNext(new Action1<TimeInterval<Long>>() {
                    @Override
                    public void call(TimeInterval<Long> longTimeInterval) {
                        Log.e(TAG, "===>>subscription10MinTimer====<<<<");
                        stopScanning();
                        setFiveSecondTimeUsingRx();
                    }
                }).subscribe();

    }

    /**
     * Replaces any running 5-second timer, so only one restart is pending at a time.
     */
    public void setFiveSecondTimeUsingRx() {
        try {
            if (subscription5SecTimer != null) {
                subscription5SecTimer.unsubscribe();
                subscription5SecTimer = null;
                Log.e(TAG, "subscription5FiveSecTimer unsubscribe ");
            }
        } catch (Exception e) {
            Log.e(TAG, "setFiveSecondTimer exe::" + e.getLocalizedMessage());
        }

        subscription5SecTimer = Observable
                .interval(5, TimeUnit.SECONDS)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "subscription5SecTimer error :" + throwable.getMessage());
                    }
                }).doOnNext(new Action1<TimeInterval<Long>>() {
                    @Override
                    public void call(TimeInterval<Long> longTimeInterval) {
                        Log.e(TAG, "===>>subscription5SecTimer====<<<<");
                        // The timer cancels itself on its first tick, so it works as a one-shot
                        // 5-second delay before scanning again.
                        unsubscribe5SecTimer();
                        scanLEDevice();
                    }
                }).subscribe();

    }

    /**
     * Does nothing when no timer is set, so stopHandlers can call it at any time.
     */
    public void unsubscribe10MinTimer() {
        try {
            if (subscription10MinTimer != null) {
                subscription10MinTimer.unsubscribe();
                subscription10MinTimer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "exe:" + e.getLocalizedMessage());
        }
    }

    public void unsubscribe5SecTimer() {
        try {
            if (subscription5SecTimer != null) {
                subscription5SecTimer.unsubscribe();
                subscription5SecTimer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "exe::" + e.getLocalizedMessage());
        }
    }


    /**
     * Stores epoch milliseconds as a string in the same "Login" file the preferences field reads,
     * and parseBLEDevices reads it back with Long.valueOf; commit writes before returning.
     */
    private void setDateinPref(long timeInMillis) {
        SharedPreferences preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("beacon_date", String.valueOf(timeInMillis));
        edit.commit();
    }
}
