/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves here: receives
 * the fix of a LocationClient of this folder, null when the device has none.
 */
package com.baidu.location;

/**
 * Declares only onReceiveLocation, while the real SDK class also offers optional callbacks such as
 * onLocDiagnosticMessage.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
