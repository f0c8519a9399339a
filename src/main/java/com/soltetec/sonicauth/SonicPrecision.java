package com.soltetec.sonicauth;

/**
 * Session Scan Precision
 */
public enum SonicPrecision {
    /**
     * Precision passed to scanning, from HIGH to LOW.
     */
    HIGH,
    MEDIUM,
    LOW;
}
