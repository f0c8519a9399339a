/*
 * Computes the forward discrete Fourier transform in place, unscaled and with the negative
 * exponent, on a real array and an imaginary array. fft sizes the static scratch buffers from the
 * input length and then calls fftStage. fftStage splits a composite length into n0*n1 recursively:
 * strided sub-transforms, a twiddle multiply, contiguous sub-transforms, then a transpose through
 * work. The recursion ends in hard-coded butterflies for 2, 3, 5 and 7. A prime length above 7
 * becomes a circular convolution of power-of-two length fftpad, which goes through the same
 * recursion. The buffers and the cached twiddle table are static, so every call shares them.
 */
package com.soltetec.sonicauth.ultrasounddetector;

/**
 * Mixed radix fast Fourier transform working in place on separate real and imaginary arrays.
 * Prime lengths are handled with a chirp based convolution.
 */
final class FastFourier {

    /**
     * Length of work and of each buf array. It is set to twice the padded length of the largest
     * input seen and never shrinks, so later shorter calls reuse the larger arrays.
     */
    private static int capacity = 0;
    /**
     * Scratch space for the final transpose of a composite stage: real parts in [0, n) and
     * imaginary parts in [n, 2n), so it needs twice the stage length.
     */
    private static double[] work = null;
    /**
     * bufRe and bufIm hold the chirped input of a prime-length stage, and bufCos and bufSin hold
     * the mirrored chirp; each needs at least fftpad entries.
     */
    private static double[] bufRe = null;
    private static double[] bufIm = null;
    private static double[] bufCos = null;
    private static double[] bufSin = null;
    /**
     * Twiddle table of the last prime stage, reused while its length 2n equals twiddleLength; -1
     * means nothing is cached yet.
     */
    private static double[] twiddles = null;
    private static int twiddleLength = -1;

    /**
     * Builds interleaved cos/sin pairs where pair i is the unit root at angle (i+1)*theta, so the
     * factor for exponent k sits at index 2*(k-1). Exponent 0 is never read, because callers skip
     * it or treat it apart. For n = 4, pair 0 is about (0, -1).
     */
    private static final double[] computeTwiddles(int n) {
        double theta = -2 * Math.PI / n;
        double[] twiddle = new double[(n << 1) + 2];
        for (int i = 0; i <= n; i++) {
            twiddle[2 * i] = Math.cos((i + 1) * theta);
            twiddle[2 * i + 1] = Math.sin((i + 1) * theta);

        }
        return twiddle;

    }

    // moves the last of the n strided elements to the front
    private static final void rotateElements(double[] a, double[] b, int offset, int increment, int n) {
        // Both arrays get the same one-slot rotation. The loop walks backwards so each element is
        // copied before it is overwritten.
        double dummy = a[(n - 1) * increment + offset];
        for (int i = n - 2; i >= 0; i--) {
            a[(i + 1) * increment + offset] = a[i * increment + offset];
        }
        a[0 * increment + offset] = dummy;
        dummy = b[(n - 1) * increment + offset];
        for (int i = n - 2; i >= 0; i--) {
            b[(i + 1) * increment + offset] = b[i * increment + offset];
        }
        b[0 * increment + offset] = dummy;
    }

    /**
     * Transforms the n strided elements at offset + k*increment_in of a and b in place, and leaves
     * frequency k in slot k.
     */
    private static void fftStage(double[] a, double[] b, int offset, int increment_in, int n) {
        switch (n) {
            case 2: {
                // A single butterfly: slot 1 gets x0 - x1 and slot 0 gets x0 + x1. x1 is saved
                // first because slot 1 is overwritten before slot 0 is updated.
                double x1_real = a[1 * increment_in + offset];
                double x1_imag = b[1 * increment_in + offset];
                a[1 * increment_in + offset] = a[offset] - x1_real;
                b[1 * increment_in + offset] = b[offset] - x1_imag;
                a[offset] += x1_real;
                b[offset] += x1_imag;
                return;
            }
            case 3: {
                // Inputs x1 and x2 are premultiplied by e^(-2*pi*i/3) and e^(-4*pi*i/3), read from
                // the pairs of w, before a plain size-3 butterfly. Because of this, slot m
                // receives frequency m+1 modulo 3, and frequency 0 ends up in the last slot.
                double[] w = {-0.5, 0.8660254037844386, -0.5, -0.8660254037844386, 1.0, 0.0};
                double z0_real = a[offset];
                double z0_imag = b[offset];
                double x1_real = a[1 * increment_in + offset];
                double x1_imag = b[1 * increment_in + offset];
                double z1_real = w[1] * x1_imag + w[0] * x1_real;
                double z1_imag = x1_imag * w[0] - x1_real * w[1];
                double x2_real = a[2 * increment_in + offset];
                double x2_imag = b[2 * increment_in + offset];
                double z2_real = w[3] * x2_imag + w[2] * x2_real;
                double z2_imag = x2_imag * w[2] - x2_real * w[3];
                double sum_real = z1_real + z2_real;
                double sum_imag = z1_imag + z2_imag;
                a[offset] = z0_real + sum_real;
                b[offset] = sum_imag + z0_imag;
                // Both nontrivial roots share the real part -0.5, so the two remaining outputs are
                // z0 - sum/2 plus or minus the sqrt(3)/2-scaled difference of z1 and z2.
                double t0_real = z0_real - sum_real * 0.5;
                double t1_real = (z1_imag - z2_imag) * 0.8660254037844386;
                a[2 * increment_in + offset] = t0_real - t1_real;
                a[1 * increment_in + offset] = t0_real + t1_real;
                double t1_imag = 0.8660254037844386 * (z2_real - z1_real);
                double t0_imag = z0_imag - 0.5 * sum_imag;
                b[1 * increment_in + offset] = t1_imag + t0_imag;
                b[2 * increment_in + offset] = t0_imag - t1_imag;
                // Moves frequency 0 from the last slot to the front; without this, every output
                // would sit one slot early.
                rotateElements(a, b, offset, increment_in, n);
                return;

            }
            case 5: {
                // Same scheme as length 3: each xk is premultiplied by e^(-2*pi*i*k/5), so the
                // rotation at the end restores the natural order.
                double[] w = {0.30901699437494745, 0.9510565162951535, -0.8090169943749475,
                    0.5877852522924731, -0.8090169943749475, -0.5877852522924731, 0.30901699437494745,
                    -0.9510565162951535, 1.0, 0.0};
                double z0_real = a[offset];
                double z0_imag = b[offset];
                double x1_real = a[1 * increment_in + offset];
                double x1_imag = b[1 * increment_in + offset];
                double z1_real = w[1] * x1_imag + w[0] * x1_real;
                double z1_imag = x1_imag * w[0] - x1_real * w[1];
                double x3_real = a[3 * increment_in + offset];
                double x3_imag = b[3 * increment_in + offset];
                double z3_real = w[5] * x3_imag + w[4] * x3_real;
                double z3_imag = x3_imag * w[4] - x3_real * w[5];
                double x4_real = a[4 * increment_in + offset];
                double x4_imag = b[4 * increment_in + offset];
                double z4_real = w[7] * x4_imag + w[6] * x4_real;
                double z4_imag = x4_imag * w[6] - x4_real * w[7];
                double x2_real = a[2 * increment_in + offset];
                double x2_imag = b[2 * increment_in + offset];
                double z2_real = w[3] * x2_imag + w[2] * x2_real;
                double z2_imag = x2_imag * w[2] - x2_real * w[3];
                double t0_imag = z1_imag - z4_imag;
                double t3_imag = z2_imag - z3_imag;
                double t3_real = z2_real - z3_real;
                double t0_real = z1_real - z4_real;
                double t1_imag = z1_imag + z4_imag;
                double t2_imag = z3_imag + z2_imag;
                double sum_imag = t1_imag + t2_imag;
                double t1_real = z1_real + z4_real;
                double t2_real = z2_real + z3_real;
                double sum_real = t1_real + t2_real;
                a[offset] = z0_real + sum_real;
                b[offset] = sum_imag + z0_imag;
                double t4_real = 0.9510565162951535 * t0_imag + 0.5877852522924731 * t3_imag;
                double t5_real = t3_imag * 0.9510565162951535 - t0_imag * 0.5877852522924731;
                // 0.5590169943749475 is sqrt(5)/4, half the difference of cos(2*pi/5) and
                // cos(4*pi/5), and -0.25 is their mean. t8 builds one pair of outputs and t9 the
                // other.
                double t6_real = (t1_real - t2_real) * 0.5590169943749475;
                double t7_real = z0_real - 0.25 * sum_real;
                double t8_real = t6_real + t7_real;
                double t9_real = t7_real - t6_real;
                a[4 * increment_in + offset] = t8_real - t4_real;
                a[3 * increment_in + offset] = t9_real + t5_real;
                a[1 * increment_in + offset] = t8_real + t4_real;
                a[2 * increment_in + offset] = t9_real - t5_real;
                double t4_imag = 0.9510565162951535 * t0_real + 0.5877852522924731 * t3_real;
                double t5_imag = 0.9510565162951535 * t3_real - 0.5877852522924731 * t0_real;
                double t6_imag = (t1_imag - t2_imag) * 0.5590169943749475;
                double t7_imag = z0_imag - 0.25 * sum_imag;
                double t8_imag = t6_imag + t7_imag;
                double t9_imag = t7_imag - t6_imag;
                b[1 * increment_in + offset] = t8_imag - t4_imag;
                b[3 * increment_in + offset] = t9_imag - t5_imag;
                b[4 * increment_in + offset] = t4_imag + t8_imag;
                b[2 * increment_in + offset] = t5_imag + t9_imag;
                rotateElements(a, b, offset, increment_in, n);
                return;

            }
            case 7: {
                // Premultiplied like lengths 3 and 5, using the cosine and sine of 2*pi*k/7.
                // Inputs are paired (1,6), (2,5) and (3,4): each pair's sum feeds the real bases
                // and its difference the rotated parts.
                double[] w = {0.6234898018587335, 0.7818314824680298, -0.2225209339563144,
                    0.9749279121818236, -0.9009688679024191, 0.4338837391175581,
                    -0.9009688679024191, -0.4338837391175581, -0.2225209339563144,
                    -0.9749279121818236, 0.6234898018587335, -0.7818314824680298, 1.0, 0.0};
                double z0_real = a[offset];
                double z0_imag = b[offset];
                double x1_real = a[1 * increment_in + offset];
                double x1_imag = b[1 * increment_in + offset];
                double z1_real = w[1] * x1_imag + w[0] * x1_real;
                double z1_imag = x1_imag * w[0] - x1_real * w[1];
                double x6_real = a[6 * increment_in + offset];
                double x6_imag = b[6 * increment_in + offset];
                double z6_real = w[11] * x6_imag + w[10] * x6_real;
                double z6_imag = x6_imag * w[10] - x6_real * w[11];
                double sum16_real = z1_real + z6_real;
                double diff61_real = z6_real - z1_real;
                double diff16_imag = z1_imag - z6_imag;
                double sum16_imag = z1_imag + z6_imag;
                double x2_real = a[2 * increment_in + offset];
                double x2_imag = b[2 * increment_in + offset];
                double z2_real = w[3] * x2_imag + w[2] * x2_real;
                double z2_imag = x2_imag * w[2] - x2_real * w[3];
                double x5_real = a[5 * increment_in + offset];
                double x5_imag = b[5 * increment_in + offset];
                double z5_real = w[9] * x5_imag + w[8] * x5_real;
                double z5_imag = x5_imag * w[8] - x5_real * w[9];
                double sum25_real = z2_real + z5_real;
                double diff52_real = z5_real - z2_real;
                double diff25_imag = z2_imag - z5_imag;
                double sum25_imag = z2_imag + z5_imag;
                double x3_real = a[3 * increment_in + offset];
                double x3_imag = b[3 * increment_in + offset];
                double z3_real = w[5] * x3_imag + w[4] * x3_real;
                double z3_imag = x3_imag * w[4] - x3_real * w[5];
                double x4_real = a[4 * increment_in + offset];
                double x4_imag = b[4 * increment_in + offset];
                double z4_real = w[7] * x4_imag + w[6] * x4_real;
                double z4_imag = x4_imag * w[6] - x4_real * w[7];
                double sum34_real = z3_real + z4_real;
                double diff43_real = z4_real - z3_real;
                double diff34_imag = z3_imag - z4_imag;
                double sum34_imag = z3_imag + z4_imag;
                // Slot 0 is the plain sum of all premultiplied inputs.
                a[offset] = z0_real + sum16_real + sum25_real + sum34_real;
                b[offset] = sum16_imag + sum25_imag + sum34_imag + z0_imag;
                // Each output pair is base plus or minus rot. base mixes the pair sums with the
                // three cosines, and rot mixes the pair differences with the three sines.
                double rot25_real = 0.9749279121818236 * diff16_imag - 0.7818314824680298 * diff34_imag
                        - 0.4338837391175581 * diff25_imag;
                double base25_real = 0.6234898018587335 * sum34_real + z0_real
                        - (0.9009688679024191 * sum25_real + 0.2225209339563144 * sum16_real);
                a[5 * increment_in + offset] = base25_real - rot25_real;
                a[2 * increment_in + offset] = rot25_real + base25_real;
                double rot25_imag = 0.9749279121818236 * diff61_real - 0.7818314824680298 * diff43_real
                        - 0.4338837391175581 * diff52_real;
                double base25_imag = 0.6234898018587335 * sum34_imag + z0_imag
                        - (0.9009688679024191 * sum25_imag + 0.2225209339563144 * sum16_imag);
                b[2 * increment_in + offset] = rot25_imag + base25_imag;
                b[5 * increment_in + offset] = base25_imag - rot25_imag;
                double rot16_real = 0.7818314824680298 * diff16_imag + 0.9749279121818236 * diff25_imag
                        + 0.4338837391175581 * diff34_imag;
                double base16_real = 0.6234898018587335 * sum16_real + z0_real
                        - (0.9009688679024191 * sum34_real + 0.2225209339563144 * sum25_real);
                a[6 * increment_in + offset] = base16_real - rot16_real;
                a[1 * increment_in + offset] = rot16_real + base16_real;
                double rot16_imag = 0.7818314824680298 * diff61_real + 0.9749279121818236 * diff52_real
                        + 0.4338837391175581 * diff43_real;
                double base16_imag = 0.6234898018587335 * sum16_imag + z0_imag
                        - (0.9009688679024191 * sum34_imag + 0.2225209339563144 * sum25_imag);
                b[1 * increment_in + offset] = rot16_imag + base16_imag;
                b[6 * increment_in + offset] = base16_imag - rot16_imag;
                double rot34_real = diff16_imag * 0.4338837391175581 + diff34_imag * 0.9749279121818236
                        - diff25_imag * 0.7818314824680298;
                double base34_real = sum25_real * 0.6234898018587335 + z0_real
                        - (sum16_real * 0.9009688679024191 + 0.2225209339563144 * sum34_real);
                a[4 * increment_in + offset] = base34_real - rot34_real;
                a[3 * increment_in + offset] = base34_real + rot34_real;
                double rot34_imag = 0.4338837391175581 * diff61_real + 0.9749279121818236 * diff43_real
                        - 0.7818314824680298 * diff52_real;
                double base34_imag = sum25_imag * 0.6234898018587335 + z0_imag
                        - (0.9009688679024191 * sum16_imag + 0.2225209339563144 * sum34_imag);
                b[3 * increment_in + offset] = rot34_imag + base34_imag;
                b[4 * increment_in + offset] = base34_imag - rot34_imag;
                rotateElements(a, b, offset, increment_in, n);
                return;
            }
            default: {
                int n0 = 0;
                int n1 = 0;
                // Multiples of 64 or 32 above them split off a large power-of-two factor. For
                // example 8192 becomes 64*128.
                if (n % 64 == 0 && n > 64) {
                    // For example 128 gives 64 * 2, and 64 itself then takes the next branch as 32
                    // * 2.
                    n1 = n / 64;
                    n0 = 64;
                } else if (n % 32 == 0 && n > 32) {
                    n1 = n / 32;
                    n0 = 32;
                } else {
                    // largest divisor not above the square root of n
                    for (int i = 1; i * i <= n; i++) {
                        // The last divisor found wins. For 12 the divisors 1, 2, 3 give n0 = 3 and
                        // n1 = 4, and 2205 splits as 45 * 49. n1 is then at least n0, so neither
                        // factor is 1 unless n is prime.
                        if (n % i == 0) {
                            n1 = n / i;
                            n0 = i;
                        }

                    }
                }
                double[] w;
                // n0 stays 1 only when n has no divisor between 2 and sqrt(n), which is when n is
                // prime.
                if (n0 != 1) {
                    // Built for each composite stage; the exponents i*j used below are at most
                    // (n0-1)*(n1-1), inside its n pairs.
                    w = computeTwiddles(n0 * n1);

                    // Step one reads the data as an n0-by-n1 row-major matrix: n1 transforms of
                    // length n0, the i-th over elements i, i+n1, i+2*n1 and so on, one per column.
                    for (int i = 0; i < n1; i++) {
                        fftStage(a, b, i * increment_in + offset, n1 * increment_in, n0);
                    }
                    // Step two multiplies element idx = i*n1 + j (row i, column j) by the root for
                    // exponent i*j. Row 0 and column 0 have factor 1 and are skipped, which also
                    // keeps the table index from reaching -1.
                    int idx = 0;
                    for (int i = 0; i < n0; i++) {
                        for (int j = 0; j < n1; j++) {
                            if (i * j != 0) {
                                double w_re = w[((i * j - 1) << 1)];
                                double w_im = w[((i * j - 1) << 1) + 1];
                                double z1_re = a[idx * increment_in + offset];
                                double z1_im = b[idx * increment_in + offset];
                                a[idx * increment_in + offset] = w_re * z1_re - w_im * z1_im;
                                b[idx * increment_in + offset] = w_re * z1_im + w_im * z1_re;
                            }
                            idx = idx + 1;

                        }

                    }
                    // Step three runs n0 contiguous transforms of length n1, one per row.
                    // Afterwards row r, column c holds frequency r + n0*c.
                    for (int i = 0; i < n0; i++) {
                        fftStage(a, b, i * n1 * increment_in + offset, 1 * increment_in, n1);
                    }
                    // Step four transposes through work: frequency k = i*n0 + j sits at row j,
                    // column i. For n = 12, k = 5 is read from slot 9. Writing in place would
                    // overwrite values that are still to be read.
                    int iidx = 0;
                    for (int i = 0; i < n1; i++) {
                        for (int j = 0; j < n0; j++) {
                            work[iidx] = a[(i + j * n1) * increment_in + offset];
                            work[iidx + n0 * n1] = b[(i + j * n1) * increment_in + offset];
                            iidx = iidx + 1;

                        }

                    }
                    for (int i = 0; i < n0 * n1; i++) {
                        a[i * increment_in + offset] = work[i];
                        b[i * increment_in + offset] = work[i + n0 * n1];

                    }
                    return;
                } else {
                    // n is prime
                    int fftpad = 1;
                    // fftpad is the smallest power of two of at least 2n-1, long enough that the
                    // circular convolution does not wrap onto needed outputs; for n = 11 it is 32.
                    while (fftpad < (2 * n - 1)) {
                        fftpad = 2 * fftpad;

                    }
                    // A table of 2n pairs gives e^(-pi*i*k/n), so the chirp angle pi*k^2/n is a
                    // plain lookup. The table stays cached while successive prime stages share n.
                    if (twiddleLength == n << 1) {
                        w = twiddles;
                    } else {
                        w = computeTwiddles(n << 1);
                        twiddles = w;
                        twiddleLength = n << 1;
                    }
                    // The static buffers sized by fft; a prime stage's n is at most the top-level
                    // length, so its fftpad fits in capacity.
                    double[] b_real = bufRe;
                    double[] b_imag = bufIm;
                    double[] b_real_dec = bufCos;
                    double[] b_imag_dec = bufSin;
                    // Clears the padding tail of the input copy and the whole chirp copy, since
                    // the buffers still hold data from earlier calls; slots below n of bufRe and
                    // bufIm are written next.
                    for (int i = 0; i < fftpad; i++) {
                        if (i >= n) {
                            b_imag[i] = 0.0;
                            b_real[i] = 0.0;
                        }
                        b_imag_dec[i] = 0.0;
                        b_real_dec[i] = 0.0;

                    }
                    b_real[0] = a[0 * increment_in + offset];
                    b_imag[0] = b[0 * increment_in + offset];
                    b_real_dec[0] = 1;
                    b_imag_dec[0] = 0;
                    for (int i = 1; i < n; i++) {
                        // i*i is computed as a long and reduced modulo 2n, because the chirp
                        // repeats with period 2n in k^2. With n prime and 0 < i < n, i*i mod 2n is
                        // never 0, so idx stays in [0, 2n-2]. For n = 11 and i = 5, 25 mod 22 = 3
                        // gives idx 2.
                        int idx = (int) (1L * i * i % (n << 1)) - 1;
                        // w[idx<<1] and w[(idx<<1)+1] are the real and
                        // imaginary parts of e^(-pi*i*k^2/n) for k = i;
                        double w_re = w[(idx << 1)];
                        double w_im = w[(idx << 1) + 1];

                        b_real[i] = a[i * increment_in + offset] * w_re + b[i * increment_in + offset] * -w_im;
                        b_imag[i] = a[i * increment_in + offset] * w_im + b[i * increment_in + offset] * w_re;
                        // The conjugate chirp is stored at i and mirrored at fftpad - i, so the
                        // circular convolution also covers the negative lags j - k.
                        b_real_dec[fftpad - i] = b_real_dec[i] = w_re;
                        b_imag_dec[fftpad - i] = b_imag_dec[i] = -w_im;

                    }
                    // transform the chirped input and the chirp
                    fftStage(b_real, b_imag, 0, 1, fftpad);
                    fftStage(b_real_dec, b_imag_dec, 0, 1, fftpad);
                    // make the product of b and b_dec, reuse them.
                    for (int i = 0; i < fftpad; i++) {
                        // Pointwise product of the two spectra, which is the spectrum of their
                        // circular convolution.
                        double b_temp = b_real[i * 1 + 0];
                        double b_imag_temp = b_imag[i * 1 + 0];
                        b_real[i * 1 + 0] =
                                b_real_dec[i * 1 + 0] * b_temp
                                - b_imag_dec[i * 1 + 0] * b_imag_temp;
                        b_imag[i * 1 + 0] =
                                b_temp * b_imag_dec[i * 1 + 0]
                                + b_imag_temp * b_real_dec[i * 1 + 0];
                    }
                    // swapping real and imaginary parts gives the inverse transform
                    fftStage(b_imag, b_real, 0, 1, fftpad);
                    // Dividing by fftpad completes the inverse transform; only slots below n are
                    // read afterwards.
                    for (int i = 0; i < fftpad; i++) {
                        b_real[1 * i + 0] /= fftpad;
                        b_imag[1 * i + 0] /= fftpad;
                    }
                    // Slot 0 needs no post-chirp, because its chirp factor is 1.
                    a[0 * increment_in + offset] = b_real[0];
                    b[0 * increment_in + offset] = b_imag[0];
                    // Post-multiplying by the chirp yields the DFT, because k*j = (k^2 + j^2 -
                    // (k-j)^2)/2. The convolution with the conjugate chirp supplies the (k-j)^2
                    // term, and the two chirps supply the rest.
                    for (int i = 1; i < n; i++) {
                        int idx = (int) (1L * i * i % (n << 1)) - 1;
                        double w_re = w[(idx << 1)];
                        double w_im = w[(idx << 1) + 1];

                        a[i * increment_in + offset] = b_real[i] * w_re + b_imag[i] * -w_im;
                        b[i * increment_in + offset] = b_real[i] * w_im + b_imag[i] * w_re;

                    }

                    return;
                }

            }

        }

    }

    /**
     * a holds real parts and b imaginary parts; both are overwritten with the spectrum, and b
     * needs at least a.length entries. Calls share the static buffers, so one transform has to
     * finish before the next one starts.
     */
    public static void fft(double[] a, double[] b) {
        int n = a.length;
        int fftpad = 1;
        // Pads for the largest prime stage the length could need. For n = 2205, 2n-1 = 4409
        // exceeds 4096, so fftpad ends at 8192 and wn at 16384.
        while (fftpad < (n + n - 1)) {
            fftpad = fftpad << 1;

        }
        int wn = fftpad << 1;
        // wn covers both the 2n slots work needs for the top-level transpose and the fftpad slots
        // of any prime stage.
        if (capacity < wn) {
            capacity = wn;

            work = new double[wn];

            bufRe = new double[capacity];
            bufIm = new double[capacity];
            bufCos = new double[capacity];
            bufSin = new double[capacity];

        }
        fftStage(a, b, 0, 1, n);

    }
}
