/*
 * Converts CIE XYZ to an opaque packed ARGB int through a linear matrix to linear sRGB, then the
 * sRGB transfer curve per channel.
 */
package convert;

/** CIE XYZ (D65, Y of white = 100) to opaque sRGB. */
public final class XyzColor {
    private static final float[][] XYZ_TO_SRGB = {
            {3.2413774f, -1.5376652f, -0.49885366f},
            {-0.9691452f, 1.8758853f, 0.041565856f},
            {0.055620935f, -0.20395525f, 1.0571799f},
    };

    private XyzColor() {
    }

    public static int toArgb(float x, float y, float z) {
        // Alpha starts at 0xff; row 0 gives red at bit 16, row 1 green at bit 8, row 2 blue at bit
        // 0.
        int argb = 0xff000000;
        for (int i = 0; i < 3; i++) {
            float[] row = XYZ_TO_SRGB[i];
            // Dividing by 100 maps a Y of 100 to linear 1.
            float linear = (row[0] * x + row[1] * y + row[2] * z) / 100.0f;
            argb |= delinearized(linear) << (16 - 8 * i);
        }
        return argb;
    }

    private static int delinearized(float linear) {
        float encoded = linear <= 0.0031308f ? linear * 12.92f : 1.055f * (float) Math.pow(linear, 1.0 / 2.4) - 0.055f;
        // Out-of-range values clamp: linear 1.2 encodes above 1 and becomes 255, negatives become
        // 0.
        return Math.max(0, Math.min(255, Math.round(encoded * 255.0f)));
    }
}
