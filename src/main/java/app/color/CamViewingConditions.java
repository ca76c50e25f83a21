/*
 * Derives the constants that both directions of the conversion in Cam16Color need from a white
 * point, an adapting luminance, a background L* and a surround. It computes them once per instance
 * and also holds the fixed matrices between XYZ and CAM16 RGB. DEFAULT is the instance that
 * fromColor and the Cam16Color constructor use.
 */
package app.color;

import cam.CamMath;

/** The viewing conditions of the CAM16 colour-appearance model and the constants derived from them. */
public final class CamViewingConditions {
    static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f},
    };
    static final float[][] CAM16RGB_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.01584150f, -0.03412294f, 1.0499644f},
    };

    /** sRGB: D65 white, adapting luminance of a mid-grey at 200 lux, L* 50 background, average surround. */
    public static final CamViewingConditions DEFAULT = new CamViewingConditions(
            CamMath.WHITE_POINT, (float) (200.0 / Math.PI * yFromLstar(50.0f) / 100.0), 50.0f, 2.0f, false);

    final float aw;
    final float nbb;
    final float ncb;
    final float c;
    final float nc;
    final float n;
    final float[] rgbD;
    final float fl;
    final float flRoot;
    final float z;

    CamViewingConditions(float[] whitePoint, float adaptingLuminance, float backgroundLstar, float surround, boolean discounting) {
        float[] rgbW = multiply(XYZ_TO_CAM16RGB, whitePoint[0], whitePoint[1], whitePoint[2]);
        // Surround 0, 1 and 2 give f of 0.8, 0.9 and 1.0, and c is interpolated through 0.525,
        // 0.59 and 0.69. DEFAULT's 2.0 therefore gives f = 1.0, c = 0.69 and nc = 1.0.
        float f = 0.8f + surround / 10.0f;
        c = f >= 0.9f ? lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f) : lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
        nc = f;
        float d = discounting ? 1.0f
                : f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        // The degree of adaptation is clamped to 0..1; discounting the illuminant sets it to 1.
        d = Math.max(0.0f, Math.min(1.0f, d));
        rgbD = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
        }
        // FL, the luminance adaptation factor, grows with adaptingLuminance; flRoot is its fourth
        // root, used for M = chroma × flRoot.
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        flRoot = (float) Math.pow(fl, 0.25);
        // n compares the background luminance with the white's; nbb, ncb and z all follow from it.
        n = yFromLstar(backgroundLstar) / whitePoint[1];
        z = 1.48f + (float) Math.sqrt(n);
        nbb = 0.725f / (float) Math.pow(n, 0.2);
        ncb = nbb;
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float factor = (float) Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * factor / (factor + 27.13f);
        }
        // aw is the white's achromatic response, the value at which J reaches 100.
        aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
    }

    static float[] multiply(float[][] matrix, float x, float y, float z) {
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            out[i] = matrix[i][0] * x + matrix[i][1] * y + matrix[i][2] * z;
        }
        return out;
    }

    private static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }

    /** Relative luminance Y (white = 100) of a CIE L*. */
    private static float yFromLstar(float lstar) {
        float ft = (lstar + 16.0f) / 116.0f;
        float cube = ft * ft * ft;
        // The cube is used when it exceeds the threshold (L* above about 8), and the linear part
        // below it. L* 50 gives about 18.42, and L* 0 gives 0.
        return 100.0f * (cube > 0.008856452f ? cube : lstar / 903.2963f);
    }
}
