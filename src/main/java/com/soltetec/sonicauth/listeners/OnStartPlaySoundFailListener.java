/*
 * Callback receiving the reason text when starting sound playback fails.
 */
package com.soltetec.sonicauth.listeners;

public interface OnStartPlaySoundFailListener
{
    public void onStartPlaySoundFail(String aReason);
}
