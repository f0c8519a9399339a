/*
 * Callback receiving the reason text when a calibrate operation fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnCalibrateFailListener
{
    public void onCalibrateFailed(String aReason);
}
