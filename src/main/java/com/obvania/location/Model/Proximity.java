/*
 * Lists the distance bands a beacon reading can fall into, with Unknown as the unmeasured default.
 */
package com.obvania.location.Model;

public enum Proximity {
    Unknown,
    Immediate,
    Near,
    Far
}
