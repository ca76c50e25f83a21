/*
 * Tests of ColorStateListParser on the app's colour XML. They cover how states pick items, alpha
 * scaling with rounding, and lStar, which sets a colour's lightness while keeping its hue. They
 * also cover the errors for a root tag that is not a selector and for a parser with no start tag
 * left. blue is the base colour that the nav_button_text items adjust.
 */
package app.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.R.attr;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import shell.core.R;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListParserTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    /**
     * The base colour, read without a theme; the expected values below are this colour with its
     * alpha or lightness changed.
     */
    private final int blue = resources.getColor(R.color.nav_text, null);

    private ColorStateList parse(int id) throws Exception {
        // Passes a null theme, so only values that need no theme can resolve.
        return ColorStateListParser.parse(resources, resources.getXml(id), null);
    }

    private static double lstar(int color) {
        double y = Color.luminance(color);
        // CIE L* from relative luminance: linear below 0.008856 (y * 903.3), otherwise 116 *
        // cbrt(y) - 16. For example, y = 0.18 gives 116 * 0.5646 - 16, about 49.5, on a 0 to 100
        // scale.
        return y <= 0.008856452 ? y * 903.2963 : Math.cbrt(y) * 116.0 - 16.0;
    }

    @Test
    public void statesPickTheirItemsInOrderAndAStatelessItemMatchesTheRest() throws Exception {
        ColorStateList list = ColorStateListParser.parse(resources, resources.getXml(R.color.nav_button_text),
                RuntimeEnvironment.getApplication().getTheme());
        // Enabled alone gives blue, and pressed alone gives blue's RGB at alpha 0x66 (102), the
        // 0.4 of the stateless item that catches states no other item matches.
        assertEquals(blue, list.getColorForState(new int[]{attr.state_enabled}, 0));
        assertEquals(0x66000000 | blue & 0xffffff, list.getColorForState(new int[]{attr.state_pressed}, 0));
        // No item needs selected, so enabled plus selected still gets blue.
        assertEquals(blue, list.getColorForState(new int[]{attr.state_enabled, attr.state_selected}, 0));
        assertTrue(list.isStateful());
    }

    @Test
    public void alphaScalesTheColoursAlphaRounded() throws Exception {
        ColorStateList list = parse(R.color.nav_button_text);
        // app:alpha 0.4: 255 * 0.4 + 0.5 rounds down to 102.
        assertEquals(102, Color.alpha(list.getColorForState(new int[0], 0)));
        // android:alpha 0.8: 204.5 gives 204.
        assertEquals(204, Color.alpha(list.getColorForState(new int[]{attr.state_enabled, attr.state_focused}, 0)));
        // Alpha scaling leaves the red, green and blue channels untouched.
        assertEquals(blue & 0xffffff, list.getColorForState(new int[]{attr.state_enabled, attr.state_focused}, 0) & 0xffffff);
    }

    @Test
    public void lStarMovesAColourToThatLightnessKeepingItsHue() throws Exception {
        int pressed = parse(R.color.nav_button_text).getColorForState(new int[]{attr.state_enabled, attr.state_pressed}, 0);
        // The pressed colour's L* is within 1 of 25, its CAM16 hue within 3 degrees of blue's, and
        // it stays opaque.
        assertEquals(25.0, lstar(pressed), 1.0);
        assertEquals(Cam16Color.fromColor(blue).hue, Cam16Color.fromColor(pressed).hue, 3.0);
        assertEquals(255, Color.alpha(pressed));

        ColorStateList url = parse(R.color.url_text);
        int disabled = url.getColorForState(new int[0], 0);
        // The colour for the empty state set is grey, with channels equal within 1, and its L* is
        // about 70.
        assertEquals(Color.red(disabled), Color.green(disabled), 1);
        assertEquals(Color.green(disabled), Color.blue(disabled), 1);
        assertEquals(70.0, lstar(disabled), 1.0);
        assertEquals(Color.BLACK, url.getColorForState(new int[]{attr.state_enabled, attr.state_focused}, 0));
        // getDefaultColor here is not the colour that the empty state set matched above.
        assertEquals(0xFF212121, url.getDefaultColor());
    }

    @Test
    public void aResourceThatIsNoSelectorOrHasNoStartTagThrows() throws Exception {
        // A layout resource whose root is FrameLayout is rejected, with the tag named in the
        // message.
        XmlPullParserException notSelector = assertThrows(XmlPullParserException.class,
                () -> parse(R.layout.video_loading_progress));
        assertTrue(notSelector.getMessage().contains("invalid color state list tag FrameLayout"));

        XmlResourceParser empty = resources.getXml(R.color.url_text);
        // Reading through to END_DOCUMENT leaves the parser with no start tag, which gives "No
        // start tag found".
        while (empty.next() != XmlPullParser.END_DOCUMENT) {
            empty.getName();
        }
        XmlPullParserException noStart = assertThrows(XmlPullParserException.class,
                () -> ColorStateListParser.parse(resources, empty, null));
        assertEquals("No start tag found", noStart.getMessage());
    }
}
