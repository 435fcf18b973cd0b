package com.belbetix.fusefm.blescanner;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

/**
 * Watches the Bluetooth state from Oreo on (MainActivity.startBGServiceForBluetooth): when Bluetooth comes on
 * before any beacon scanner exists, it keeps the beacon service running, which then starts the scan. Once a
 * NotificationsManager exists, its own receiver follows the Bluetooth state.
 */
public class BackgroundBTService extends Service {

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BackgroundBTService getService() {
            return BackgroundBTService.this;
        }
    }

    private final BroadcastReceiver bluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON
                    && ShareEPriniting.INSTANCE.getNotificationManager() == null) {
                AlarmReceiver.keepBeaconServiceRunning(context);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothState);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
