// Stand-in for the beacon SDK's received advertisement, which can't be had here.
package com.tzbeacon.sdk.bluetooth_framework.base;

/**
 * One received advertisement: the sender's MAC address, its RSSI and the raw scan record.
 */
public class BLE {
    public final String MacAddress;
    public final int RSSI;
    public final byte[] ScanRecord;

    public BLE(String macAddress, int rssi, byte[] scanRecord) {
        MacAddress = macAddress;
        RSSI = rssi;
        ScanRecord = scanRecord;
    }
}
