/*
 * Per-element smoothing whose step grows with the gap: each output moves gap squared over alpha
 * toward its input, capped at a full jump.
 */
package com.evvivo.common.services.sensors.internal;

final class LowPassFilter {

    private final int alpha;

    LowPassFilter(int alpha) throws IllegalArgumentException {
        if (alpha < 1 || alpha > 360) {
            throw new IllegalArgumentException("Alpha need to be between 1 and 360");
        }
        this.alpha = alpha;
    }

    void applyLowPass(float[] input, float[] output) {
        for (int i = 0; i < input.length; i++) {
            // Large jumps are taken over directly, small ones are smoothed
            float diff = Math.abs(input[i] - output[i]) / this.alpha;
            if (diff >= 1) {
                output[i] = input[i];
                continue;
            }
            // Example with alpha 25: output 0 and input 5 give diff 0.2, so output becomes 1;
            // input 30 gives diff 1.2, so output becomes 30.
            output[i] += (diff * (input[i] - output[i]));
        }
    }

}
