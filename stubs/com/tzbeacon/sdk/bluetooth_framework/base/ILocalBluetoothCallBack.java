// Stand-in for the beacon SDK's scan callback, which can't be had here: only what LocationServer
// implements.
package com.tzbeacon.sdk.bluetooth_framework.base;

public interface ILocalBluetoothCallBack {
    void OnEntered(BLE theDevice);

    void OnExited(BLE theDevice);

    void OnUpdate(BLE theDevice);

    void OnScanComplete();
}
