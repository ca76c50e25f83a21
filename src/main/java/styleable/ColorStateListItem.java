package styleable;

import shell.core.R;

/** The attributes of a colour state list's item, in id order as obtainAttributes needs them. */
public final class ColorStateListItem {
    /**
     * Typed-array indices follow this order: android color is 0, app lStar is 4.
     */
    public static final int[] ATTRS = {
            android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, R.attr.lStar,
    };

    private ColorStateListItem() {
    }
}
