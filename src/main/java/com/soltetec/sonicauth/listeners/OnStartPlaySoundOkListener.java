/*
 * Callback with no arguments, called when sound playback starts successfully.
 */
package com.soltetec.sonicauth.listeners;

public interface OnStartPlaySoundOkListener
{
    public void onStartPlaySoundOk();
}
