/*
 * Gives the imported beacon Device type a local name without adding members.
 */
package com.obvania.location.Model;

import com.tzbeacon.sdk.beacon.model.IBeacon.Device;

public class Ibeacon extends Device {
}
