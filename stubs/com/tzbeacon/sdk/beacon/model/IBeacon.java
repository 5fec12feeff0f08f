// Stand-in for the beacon SDK's iBeacon model, which can't be had here. It reads the iBeacon
// frame and the serial from a BLE's scan record.
package com.tzbeacon.sdk.beacon.model;

import com.tzbeacon.sdk.bluetooth_framework.base.BLE;

import java.nio.charset.StandardCharsets;

public class IBeacon {
    public static class Device {
        public String MacAddress;
        public String SN;
        public int RSSI;
        public int MeasuredPower;

        /**
         * Takes the 1-metre power from the iBeacon frame (type 0xFF: 4C 00 02 15, UUID, major,
         * minor, power) and the serial from service data (type 0x16: a 2-byte UUID, 2 ASCII
         * letters, then 10 bytes of one digit each).
         */
        public void fromScanData(BLE ble) {
            MacAddress = ble.MacAddress;
            RSSI = ble.RSSI;
            byte[] b = ble.ScanRecord;
            int i = 0;
            while (b != null && i < b.length && (b[i] & 0xFF) > 0) {
                int length = b[i] & 0xFF;
                if (i + 1 + length > b.length)
                    break;
                int type = b[i + 1] & 0xFF;
                int data = i + 2;
                if (type == 0xFF && length >= 26 && b[data] == 0x4C && b[data + 1] == 0x00
                        && b[data + 2] == 0x02 && b[data + 3] == 0x15)
                    MeasuredPower = b[data + 24];
                if (type == 0x16 && length >= 15) {
                    StringBuilder sn = new StringBuilder(new String(b, data + 2, 2, StandardCharsets.US_ASCII));
                    for (int j = data + 4; j < data + 14; j++)
                        sn.append(b[j]);
                    SN = sn.toString();
                }
                i += length + 1;
            }
        }
    }
}
