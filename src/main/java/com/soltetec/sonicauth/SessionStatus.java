package com.soltetec.sonicauth;

/**
 * Session Status could be Locked or Unlocked and
 * you can ask for info about status
 */
public enum SessionStatus {
    /**
     * The two states a session can report.
     */
    UNLOCKED,
    LOCKED;
}
