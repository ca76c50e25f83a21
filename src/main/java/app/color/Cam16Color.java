/*
 * Converts sRGB colours to CAM16 appearance values and back. fromColor maps the channels to XYZ
 * and then to CAM16 RGB. It adapts and compresses them under the default viewing conditions and
 * derives hue, lightness and chroma, from which the constructor fills in J*, a* and b*. toColor
 * runs the same chain in reverse for the conditions it is given and hands the XYZ result to
 * XyzColor.
 */
package app.color;

import android.graphics.Color;

import cam.CamMath;
import convert.XyzColor;

/**
 * A colour in the CAM16 colour-appearance model (hue in degrees, chroma, lightness J) and its
 * CAM16-UCS coordinates (J*, a*, b*), in which distances measure how different colours look.
 */
public final class Cam16Color {
    public final float hue;
    public final float chroma;
    public final float j;
    public final float jstar;
    public final float astar;
    public final float bstar;

    /**
     * M = chroma × flRoot is the colourfulness. J* and M* are compressed forms of J and M, and a*,
     * b* place M* at the hue angle, so hue 90 gives a* ≈ 0 and b* = M*.
     */
    private Cam16Color(float hue, float chroma, float j) {
        CamViewingConditions vc = CamViewingConditions.DEFAULT;
        this.hue = hue;
        this.chroma = chroma;
        this.j = j;
        float m = chroma * vc.flRoot;
        jstar = (1.0f + 100.0f * 0.007f) * j / (1.0f + 0.007f * j);
        float mstar = (float) (Math.log1p(0.0228 * m) / 0.0228);
        double hueRadians = Math.toRadians(hue);
        astar = mstar * (float) Math.cos(hueRadians);
        bstar = mstar * (float) Math.sin(hueRadians);
    }

    /** The colour of an sRGB ARGB value under the default viewing conditions. */
    public static Cam16Color fromColor(int argb) {
        float red = CamMath.linearized(Color.red(argb));
        float green = CamMath.linearized(Color.green(argb));
        float blue = CamMath.linearized(Color.blue(argb));
        float[][] m = CamMath.SRGB_TO_XYZ;
        float x = m[0][0] * red + m[0][1] * green + m[0][2] * blue;
        float y = m[1][0] * red + m[1][1] * green + m[1][2] * blue;
        float z = m[2][0] * red + m[2][1] * green + m[2][2] * blue;

        CamViewingConditions vc = CamViewingConditions.DEFAULT;
        float[] rgbT = CamViewingConditions.multiply(CamViewingConditions.XYZ_TO_CAM16RGB, x, y, z);
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            // Each channel is scaled by its adaptation factor, then compressed; signum keeps
            // negative responses negative, because pow is given only the absolute value.
            float adapted = vc.rgbD[i] * rgbT[i];
            float factor = (float) Math.pow(vc.fl * Math.abs(adapted) / 100.0, 0.42);
            rgbA[i] = Math.signum(adapted) * 400.0f * factor / (factor + 27.13f);
        }
        // a and b are the red–green and yellow–blue opponent axes, u normalises the chroma term,
        // and p2 is the achromatic response.
        float a = (11.0f * rgbA[0] - 12.0f * rgbA[1] + rgbA[2]) / 11.0f;
        float b = (rgbA[0] + rgbA[1] - 2.0f * rgbA[2]) / 9.0f;
        float u = (20.0f * rgbA[0] + 20.0f * rgbA[1] + 21.0f * rgbA[2]) / 20.0f;
        float p2 = (40.0f * rgbA[0] + 20.0f * rgbA[1] + rgbA[2]) / 20.0f;
        // atan2 returns −180..180 degrees; for example a = 0, b = −1 gives −90, which is wrapped
        // to 270.
        float hue = (float) Math.toDegrees(Math.atan2(b, a));
        if (hue < 0.0f) {
            hue += 360.0f;
        } else if (hue >= 360.0f) {
            hue -= 360.0f;
        }
        float ac = p2 * vc.nbb;
        // J is 0 when ac is 0 (black) and 100 when ac equals aw, the white's achromatic response.
        float j = 100.0f * (float) Math.pow(ac / vc.aw, vc.c * vc.z);
        float huePrime = hue < 20.14f ? hue + 360.0f : hue;
        float eHue = 0.25f * (float) (Math.cos(Math.toRadians(huePrime) + 2.0) + 3.8);
        float p1 = 50000.0f / 13.0f * eHue * vc.nc * vc.ncb;
        float t = p1 * (float) Math.hypot(a, b) / (u + 0.305f);
        float alpha = (float) (Math.pow(t, 0.9) * Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73));
        // Chroma scales with the square root of J/100, so J = 0 gives chroma 0.
        float chroma = alpha * (float) Math.sqrt(j / 100.0);
        return new Cam16Color(hue, chroma, j);
    }

    /** The colour of lightness j, chroma c and hue h (degrees) under the default viewing conditions. */
    public static Cam16Color fromJch(float j, float c, float h) {
        return new Cam16Color(h, c, j);
    }

    /** The sRGB ARGB value of this colour seen under the given conditions (out-of-gamut channels are clipped). */
    public int toColor(CamViewingConditions vc) {
        // Undoes that square root first; a chroma or J of zero gives alpha 0 instead of dividing
        // by zero.
        float alpha = chroma == 0.0f || j == 0.0f ? 0.0f : chroma / (float) Math.sqrt(j / 100.0);
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73), 1.0 / 0.9);
        double hueRadians = Math.toRadians(hue);
        float eHue = 0.25f * (float) (Math.cos(hueRadians + 2.0) + 3.8);
        float ac = vc.aw * (float) Math.pow(j / 100.0, 1.0 / vc.c / vc.z);
        float p1 = eHue * (50000.0f / 13.0f) * vc.nc * vc.ncb;
        float p2 = ac / vc.nbb;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // gamma is the length along the hue direction, split into a and b by the hue's cosine and
        // sine.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        // These rows invert the opponent formulas used in fromColor and recover the three
        // compressed responses.
        float[] rgbA = {
                (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f,
                (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f,
                (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f,
        };
        float[] rgbF = new float[3];
        for (int i = 0; i < 3; i++) {
            // Inverts the compression, clamped at zero so that pow gets no negative base; the
            // adaptation factor is then divided out.
            float base = Math.max(0.0f, 27.13f * Math.abs(rgbA[i]) / (400.0f - Math.abs(rgbA[i])));
            float adapted = Math.signum(rgbA[i]) * (100.0f / vc.fl) * (float) Math.pow(base, 1.0 / 0.42);
            rgbF[i] = adapted / vc.rgbD[i];
        }
        float[] xyz = CamViewingConditions.multiply(CamViewingConditions.CAM16RGB_TO_XYZ, rgbF[0], rgbF[1], rgbF[2]);
        return XyzColor.toArgb(xyz[0], xyz[1], xyz[2]);
    }
}
