package com.soltetec.sonicauth;

/**
 * Sound mode is used in some API for detecting the mode a session will open or it is scanned
 */
public enum SoundMode {
    SONIC,
    ULTRASONIC;

    @Override
    public final String toString() {
        // The wire codes are single letters: SONIC gives "S" and ULTRASONIC gives "U".
        switch (this) {
            case SONIC:
                return "S";
            case ULTRASONIC:
                return "U";
            // Unreachable while only the two constants exist; it is required for the switch to
            // compile.
            default:
                return "";
        }
    }
}
