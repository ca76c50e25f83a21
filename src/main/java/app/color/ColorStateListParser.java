/*
 * Builds a ColorStateList from a <selector> XML resource. parse skips to the first element, and
 * parseSelector reads each direct <item> child. For each item it resolves the color, following a
 * nested color state list to its default color, applies an alpha multiplier and an optional target
 * L* tone, and turns the remaining boolean attributes into a state spec. Colors and specs collect
 * in parallel growable arrays that are trimmed to size at the end. To reach an L*, it bisects on
 * CAM16 lightness and chroma at a fixed hue, and falls back to a gray of that L* when no chromatic
 * match is found.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import cam.CamMath;

import convert.XyzColor;

import shell.core.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import styleable.ColorStateListItem;

public abstract class ColorStateListParser {

    /**
     * One TypedValue per thread, reused by every item lookup; a ThreadLocal keeps concurrent
     * parses on different threads from overwriting each other's value.
     */
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    public static ColorStateList parse(Resources resources, XmlResourceParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        int type;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        // Skips the prolog, comments and whitespace events until the first element or the end of
        // input.
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        // Reaching END_DOCUMENT before any element means the resource holds no elements.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseSelector(resources, parser, attrs, theme);
    }

    public static ColorStateList parseSelector(Resources resources, XmlResourceParser parser, AttributeSet set, Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items must be direct children of the selector; start tags deeper than this depth are
        // skipped.
        int innerDepth = parser.getDepth() + 1;
        // Both arrays start with room for 20 items and grow below if more are read.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            int depth = parser.getDepth();
            // An END_TAG shallower than the item level is the selector's own closing tag, which
            // ends the list.
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            } else if (type == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                // Only start tags named item at item depth are read; other events fall through the
                // loop unchanged.
                int[] itemAttrs = ColorStateListItem.ATTRS;
                // With a theme, theme attribute references in the item resolve; without one, only
                // plain resource values do.
                TypedArray obtainAttributes = theme == null ? resources.obtainAttributes(set, itemAttrs) : theme.obtainStyledAttributes(set, itemAttrs, 0, 0);
                // Index 0 holds the color attribute; -1 means it is not a resource reference, so
                // the nested-list lookup is skipped.
                int resourceId = obtainAttributes.getResourceId(0, -1);
                int color;
                resolveColor:
                {
                    if (resourceId != -1) {
                        TypedValue value = typedValueCache.get();
                        if (value == null) {
                            value = new TypedValue();
                            typedValueCache.set(value);
                        }
                        // resolveRefs is true, so a chain of references is followed to its final
                        // value before the type check.
                        resources.getValue(resourceId, value, true);
                        int valueType = value.type;
                        // Anything that is not a plain color value may be a nested color state list.
                        if (!(valueType >= TypedValue.TYPE_FIRST_COLOR_INT && valueType <= TypedValue.TYPE_LAST_COLOR_INT)) {
                            // try-with-resources closes the nested parser; a nested file that
                            // fails to parse is ignored by the empty catch, and getColor below
                            // supplies the color instead.
                            try (XmlResourceParser nested = resources.getXml(resourceId)) {
                                color = parse(resources, nested, theme).getDefaultColor();
                                break resolveColor;
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Used when no nested color was resolved; magenta is returned if the attribute
                    // has no value.
                    color = obtainAttributes.getColor(0, Color.MAGENTA);
                }
                float alphaMod;
                // Index 1 takes precedence over index 3 as the alpha multiplier; the default 1.0
                // leaves alpha unchanged.
                if (obtainAttributes.hasValue(1)) {
                    alphaMod = obtainAttributes.getFloat(1, 1.0f);
                } else if (obtainAttributes.hasValue(3)) {
                    alphaMod = obtainAttributes.getFloat(3, 1.0f);
                } else {
                    alphaMod = 1.0f;
                }
                int lStarIndex;
                // Index 2 is read only on API 31 (S) or later and only when it is set; otherwise
                // index 4 is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && obtainAttributes.hasValue(2)) {
                    lStarIndex = 2;
                } else {
                    lStarIndex = 4;
                }
                // -1 means no L* was given; hasLStar below also rejects any value outside 0 to
                // 100.
                float lStar = obtainAttributes.getFloat(lStarIndex, -1.0f);
                obtainAttributes.recycle();
                int attributeCount = set.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int stateCount = 0;
                for (int index = 0; index < attributeCount; index++) {
                    int attributeNameResource = set.getAttributeNameResource(index);
                    // Every attribute except the color, the two alpha attributes and lStar counts
                    // as a state; for example state_pressed="false" is stored as the negated id,
                    // meaning the state must be off.
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha && attributeNameResource != R.attr.alpha && attributeNameResource != R.attr.lStar) {
                        int nextCount = stateCount + 1;
                        if (!set.getAttributeBooleanValue(index, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[stateCount] = attributeNameResource;
                        stateCount = nextCount;
                    }
                }
                int[] trimStateSet = StateSet.trimStateSet(stateSpec, stateCount);
                // The tone step runs only for an L* within 0 to 100 inclusive.
                boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
                if (alphaMod != 1.0f || hasLStar) {
                    // The alpha is scaled, rounded and clamped to 0..255; for example alpha 255
                    // with multiplier 0.5 gives (int)(127.5 + 0.5) = 128.
                    int scaledAlpha = (int) (Color.alpha(color) * alphaMod + 0.5f);
                    int alpha;
                    if (scaledAlpha < 0) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                        if (scaledAlpha <= 255) {
                            alpha = scaledAlpha;
                        }
                    }
                    applyLStar:
                    {
                        if (hasLStar) {
                            // Move the color to the requested L* while keeping its hue and as much chroma as possible.
                            Cam16Color cam = Cam16Color.fromColor(color);
                            CamViewingConditions conditions = CamViewingConditions.DEFAULT;
                            float chroma = cam.chroma;
                            // Chroma below 1, or an L* that rounds to 0 or 100, skips the search
                            // and goes straight to the gray fallback.
                            if (!(chroma < 1.0) && !(Math.round(lStar) <= 0.0) && !(Math.round(lStar) >= 100.0)) {
                                float hueValue = cam.hue;
                                float hue;
                                // The hue is clamped into the 0..360 range.
                                if (hueValue < 0.0f) {
                                    hue = 0.0f;
                                } else {
                                    hue = Math.min(360.0f, hueValue);
                                }
                                float chromaTry = chroma;
                                Cam16Color best = null;
                                boolean firstPass = true;
                                float lowChroma = 0.0f;
                                // The outer loop bisects chroma between lowChroma and chroma until
                                // the gap is under 0.4.
                                while (Math.abs(lowChroma - chroma) >= 0.4f) {
                                    float bestLStarDiff = 1000.0f;
                                    float bestDeltaE = 1000.0f;
                                    float low = 0.0f;
                                    float high = 100.0f;
                                    Cam16Color candidate = null;
                                    // The inner loop bisects CAM16 lightness J over 0..100 until
                                    // the interval is at most 0.01, moving toward the target
                                    // because L* rises with J.
                                    while (Math.abs(low - high) > 0.01f) {
                                        float mid = (high - low) / 2.0f + low;
                                        int argb = Cam16Color.fromJch(mid, chromaTry, hue).toColor(CamViewingConditions.DEFAULT);
                                        // The L* of each candidate is computed from sRGB:
                                        // linearize the channels, take Y from the second row of
                                        // the sRGB-to-XYZ matrix, and divide by 100.
                                        float red = CamMath.linearized(Color.red(argb));
                                        float green = CamMath.linearized(Color.green(argb));
                                        float blue = CamMath.linearized(Color.blue(argb));
                                        float[] row = CamMath.SRGB_TO_XYZ[1];
                                        float y = (blue * row[2] + (green * row[1] + red * row[0])) / 100.0f;
                                        float candidateLStar;
                                        // This is the CIE L* formula with epsilon 0.008856 and
                                        // kappa 903.3; for example Y = 0.18 gives cbrt(0.18) * 116
                                        // - 16 ≈ 49.5.
                                        if (y <= 0.008856452f) {
                                            candidateLStar = y * 903.2963f;
                                        } else {
                                            candidateLStar = (float) Math.cbrt(y) * 116.0f - 16.0f;
                                        }
                                        float lStarDiff = Math.abs(lStar - candidateLStar);
                                        // A candidate within 0.2 L* is kept only if its hue drift
                                        // is small: it is rebuilt at the same J and chroma with
                                        // the target hue, and the two are compared.
                                        if (lStarDiff < 0.2f) {
                                            Cam16Color found = Cam16Color.fromColor(argb);
                                            Cam16Color reference = Cam16Color.fromJch(found.j, found.chroma, hue);
                                            float deltaJ = found.jstar - reference.jstar;
                                            float deltaA = found.astar - reference.astar;
                                            float deltaB = found.bstar - reference.bstar;
                                            // This is the distance in J*, a*, b*, rescaled as 1.41
                                            // * d^0.63; any value up to 1.0 is accepted.
                                            float deltaE = (float) (Math.pow(Math.sqrt(deltaB * deltaB + (deltaA * deltaA + deltaJ * deltaJ)), 0.63) * 1.41);
                                            if (deltaE <= 1.0f) {
                                                bestDeltaE = deltaE;
                                                candidate = found;
                                                bestLStarDiff = lStarDiff;
                                            }
                                        }
                                        // The search stops early only on an exact match in both L*
                                        // and distance.
                                        if (bestLStarDiff == 0.0f && bestDeltaE == 0.0f) {
                                            break;
                                        }
                                        if (candidateLStar < lStar) {
                                            low = mid;
                                        } else {
                                            high = mid;
                                        }
                                    }
                                    // The first pass tries the full chroma; if it finds a match,
                                    // that color is used right away.
                                    if (firstPass) {
                                        if (candidate != null) {
                                            color = candidate.toColor(conditions);
                                            break applyLStar;
                                        }
                                        // After a failed first pass, bisection starts halfway
                                        // between 0 and the original chroma; for example chroma 40
                                        // tries 20 next.
                                        chromaTry = (chroma - lowChroma) / 2.0f + lowChroma;
                                        firstPass = false;
                                    } else {
                                        // A failure lowers the upper chroma bound; a success
                                        // records the candidate and raises the lower bound, so
                                        // best ends up as the most chromatic match found.
                                        if (candidate == null) {
                                            chroma = chromaTry;
                                        } else {
                                            best = candidate;
                                            lowChroma = chromaTry;
                                        }
                                        chromaTry = (chroma - lowChroma) / 2.0f + lowChroma;
                                    }
                                }
                                // When no chroma level matched, the code falls through to the gray
                                // fallback.
                                if (best != null) {
                                    color = best.toColor(conditions);
                                    break applyLStar;
                                }
                            }
                            // No matching chromatic color: use the gray with the requested L*.
                            if (lStar < 1.0f) {
                                color = Color.BLACK;
                            } else if (lStar > 99.0f) {
                                color = Color.WHITE;
                            } else {
                                // This step inverts L* to XYZ with the same fy for all three
                                // components, scaled by the white point, which gives a neutral
                                // gray; for example L* = 50 gives fy ≈ 0.569, so Y ≈ 0.184 of the
                                // white point.
                                float fy = (lStar + 16.0f) / 116.0f;
                                // The threshold 8 is kappa times epsilon, where the linear and
                                // cube-root branches of L* meet.
                                float yValue = lStar > 8.0f ? fy * fy * fy : lStar / 903.2963f;
                                float cube = fy * fy * fy;
                                boolean aboveEpsilon = cube > 0.008856452f;
                                float xValue = aboveEpsilon ? cube : (fy * 116.0f - 16.0f) / 903.2963f;
                                float zValue = cube;
                                if (!aboveEpsilon) {
                                    zValue = (fy * 116.0f - 16.0f) / 903.2963f;
                                }
                                float[] whitePoint = CamMath.WHITE_POINT;
                                color = XyzColor.toArgb(xValue * whitePoint[0], yValue * whitePoint[1], zValue * whitePoint[2]);
                            }
                        }
                    }
                    // The RGB of the resolved or tone-adjusted color is kept and its alpha
                    // replaced with the scaled one, which was computed from the original color.
                    color = 0xffffff & color | alpha << 24;
                }
                // When the array is full it grows to 8 if listSize is 4 or less, and to twice
                // listSize otherwise; starting from 20, the first growth gives 40.
                int newSize = listSize + 1;
                int length = colorList.length;
                int capacity = 8;
                if (newSize > length) {
                    int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                    System.arraycopy(colorList, 0, grownColors, 0, listSize);
                    colorList = grownColors;
                }
                colorList[listSize] = color;
                // The spec array grows by the same rule, created through reflection with the
                // array's own component type.
                if (newSize > stateSpecList.length) {
                    Class<?> componentType = stateSpecList.getClass().getComponentType();
                    if (listSize > 4) {
                        capacity = listSize * 2;
                    }
                    int[][] grownSpecs = (int[][]) Array.newInstance(componentType, capacity);
                    System.arraycopy(stateSpecList, 0, grownSpecs, 0, listSize);
                    stateSpecList = grownSpecs;
                }
                stateSpecList[listSize] = trimStateSet;
                listSize = newSize;
            }
        }
        // The arrays are copied to their exact size; a selector with no items gives an empty
        // ColorStateList.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }
}
