/*
 * Callback for a successful calibrate, passing a boolean calibrated flag.
 */
package com.soltetec.sonicauth.listeners;

public interface OnCalibrateOkListener
{
    public void onCalibrateOk(boolean aCalibrated);
}
