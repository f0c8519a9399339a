/*
 * Checks FastFourier.fft, which overwrites its real and imaginary arrays, against a direct O(n²)
 * sum of the discrete Fourier transform for several lengths, to within 1e-9 in every bin.
 */
package com.soltetec.sonicauth.ultrasounddetector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FastFourierTest {

    /** The detector's length, and lengths with a factor of two, a power of two of 32 or more or a prime above seven. */
    @Test
    public void transformsAsThePlainDiscreteFourierTransform() {
        for (int n : new int[] {2205, 2, 32, 64, 96, 11}) {
            double[] re = new double[n];
            double[] im = new double[n];
            for (int i = 0; i < n; i++) {
                re[i] = Math.sin(0.7 * i);
                im[i] = Math.cos(1.3 * i);
            }
            // Clones are transformed because the direct sum still needs the original input.
            double[] a = re.clone();
            double[] b = im.clone();
            FastFourier.fft(a, b);
            for (int k = 0; k < n; k++) {
                double sumRe = 0;
                double sumIm = 0;
                for (int j = 0; j < n; j++) {
                    // Reducing j*k modulo n keeps the angle below one turn, so sin and cos are not
                    // fed large arguments; the long cast keeps the product from overflowing.
                    double angle = -2 * Math.PI * ((long) j * k % n) / n;
                    sumRe += re[j] * Math.cos(angle) - im[j] * Math.sin(angle);
                    sumIm += re[j] * Math.sin(angle) + im[j] * Math.cos(angle);
                }
                assertEquals(n + " bin " + k, sumRe, a[k], 1e-9);
                assertEquals(n + " bin " + k, sumIm, b[k], 1e-9);
            }
        }
    }
}
