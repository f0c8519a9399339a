package com.soltetec.sonicauth.ultrasounddetector;

import java.util.Arrays;

/**
 * This class is used to detect any ultrasounds in a acoustic signal (signal recorded at 
 * 44100 with 16 bit samples).
 */
public class UltrasoundDetector 
{
    /**
     * Applies a high pass filter to input signal.
     * @param aSamples double typed signal.
     * @return the filtered signal.
     */
    private static double[] applyIirFilter(double[] aSamples)
    {
    	// Second-order recursive filter. Inputs shorter than 2 samples throw
    	// ArrayIndexOutOfBoundsException at the second output.
    	int aLength = aSamples.length; 
        double[] aFiltered = new double[aLength];
        double[] b = { 0.0711, -0.1422, 0.0711};
        double[] a = { 1.0000, 1.1173, 0.4016};
        // The first two outputs treat the samples and outputs before index 0 as zero.
        aFiltered[0] = b[0] * aSamples[0];
	aFiltered[1] = b[0] * aSamples[1] + b[1] * aSamples[0] -
	a[1] * aFiltered[0];

	for(int i = 2; i < aLength; i++){
		aFiltered[i] = b[0] * aSamples[i] + b[1] * aSamples[i-1] + b[2] * aSamples[i-2]
			-a[1] * aFiltered[i-1] -a[2] * aFiltered[i-2];
	}
	return aFiltered;
    }
    
    /**
     * Converts short typed signal to double typed signal scaled by 1/30000.
     * @param aSamples short typed signal.
     * @return double typed signal.
     */
    private static double[] normalizeSamples(short[] aSamples)
    {
        double[] aNormalizedSamples = new double[aSamples.length];
    	for (int i=0; i<aSamples.length; i++)
        {
            // Full-scale 32767 maps to about 1.092, so the values can slightly exceed 1.
            aNormalizedSamples[i] = aSamples[i] / 30000.0;
        }
        return aNormalizedSamples; 
    }

     
    /**
     * The threshold used to determine if a frame is of low frequency content (e.g. speech)
     * or if it has high frequency components (e.g. ultrasounds).
     */
    private static double threshold = 1.0;
    
    /**
     * 
     * @param aValue the threshold exponent, clamped to [0, 15]; the threshold becomes 10^-aValue.
     */
    public static void setThreshold(double aValue)
    {
        // Values outside [0, 15] are clamped. For example 3 gives a threshold of 0.001 and 20
        // gives 1e-15.
        if(aValue < 0.0)
        {
            aValue = 0.0;
        }
        else if(aValue > 15.0)
        {
            aValue = 15.0;
        }
        
        UltrasoundDetector.threshold = Math.pow(10.0, -aValue);
    }
    
    /**
     * Determines if the current frame has high freqency components.
     * @param aSamples contains the frame to be analyzed. 
     * @return true if there are high frequency components in the current frame.
     */
    public static boolean isUltrasoundDetected(short[] aSamples)
    {
        // The assert only runs when assertions are enabled. Otherwise a shorter array fails in
        // copyOfRange, and samples after index 2205 are ignored.
        assert (aSamples.length >= 2205);
        
        // normalize samples
        double[] aWave = normalizeSamples(Arrays.copyOfRange(aSamples, 0, 2205));
        
        // apply filter
        aWave = applyIirFilter(aWave);
        
        // perform fft
        double[] aImaginaryWave = new double[2205];
        // There are 1103 bins, which is half of 2205 rounded up.
        double[] aFreq = new double[1103];
        for (int i=0; i<1103; i++) {

            // Get the frequency in Hz of the i-th bin
            aFreq[i] = 22050.0 * (i + i + 0.0) / 2205.0;

        }
        // Transforms in place, so aWave then holds the real part of the spectrum.
        FastFourier.fft(aWave, aImaginaryWave);
        for (int i=0; i<2205; i++) {

            // Compute the magnitude
            aWave[i] = 2.0 * (aWave[i] * aWave[i] + aImaginaryWave[i] * aImaginaryWave[i]) / (2205 * 2205);

        }
        // examine the frequency content and determine if there are any freqency components above 18kHz
        double aSum = 0.0;
        // Double.MIN_VALUE is the smallest positive double, so the divisor below is never zero. An
        // all-zero frame gives a ratio of 0 and returns true for any threshold.
        double aMax = Double.MIN_VALUE;
        for (int i = 0; i < 1103; i++) {
            // Reads indices 1102 to 2204, paired with the frequency of bin i.
            aMax = Math.max(aMax, aWave[i + 1103 - 1]);
    		if(aFreq[i] >= 18000){
                aSum += aWave[i + 1103 - 1]; // take negative frequencies into account
            }
        }
        // return true if the frame has ultrasounds
        return ((aSum / 1103.0) / aMax ) < threshold;

    }
}
