// Stand-in for the beacon SDK's scanning service, which can't be had here. It scans through
// Android's own BLE API and hands each advertisement on as a BLE.
package com.tzbeacon.sdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.tzbeacon.sdk.bluetooth_framework.base.BLE;
import com.tzbeacon.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;

import java.util.HashSet;
import java.util.Set;

public class BroadcastService {
    private BluetoothAdapter Adapter;
    private ILocalBluetoothCallBack CallBack;
    private final Set<String> Seen = new HashSet<String>();

    private final BluetoothAdapter.LeScanCallback ScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String mac = device.getAddress();
            boolean entered;
            synchronized (Seen) {
                entered = Seen.add(mac);
            }
            BLE ble = new BLE(mac, rssi, scanRecord);
            if (entered)
                CallBack.OnEntered(ble);
            else
                CallBack.OnUpdate(ble);
        }
    };

    /** False when there is no adapter or Bluetooth is off. */
    public boolean Init(BluetoothAdapter adapter, ILocalBluetoothCallBack callBack) {
        if (adapter == null || !adapter.isEnabled())
            return false;
        Adapter = adapter;
        CallBack = callBack;
        return true;
    }

    /** (Re)starts the scan, stopping the earlier one first. */
    public void StartScan() {
        Adapter.stopLeScan(ScanCallback);
        Adapter.startLeScan(ScanCallback);
    }

    /** Stops the scan; nothing to stop when Init failed. */
    public void StopScan() {
        if (Adapter != null)
            Adapter.stopLeScan(ScanCallback);
    }
}
