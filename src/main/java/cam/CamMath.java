package cam;

/** sRGB and CIE XYZ (D65, Y of white = 100) basics for the colour-appearance model. */
public final class CamMath {
    /**
     * Rows give X, Y and Z from linear sRGB; the middle row sums to 1, so white has Y of 100.
     */
    public static final float[][] SRGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f},
    };

    /** The D65 white point. */
    public static final float[] WHITE_POINT = {95.047f, 100.0f, 108.883f};

    private CamMath() {
    }

    /** An 8-bit sRGB channel as linear light, 0 to 100. */
    public static float linearized(int channel) {
        float normalized = channel / 255.0f;
        // Below the 0.04045 knee the curve is linear: channel 10 gives about 0.30, and channel 255
        // gives 100.
        if (normalized <= 0.04045f) {
            return normalized / 12.92f * 100.0f;
        }
        return (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f) * 100.0f;
    }
}
