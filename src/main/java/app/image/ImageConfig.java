package app.image;

/** How pages load images; 0 loads them all. */
public final class ImageConfig {
    public static int mode = 0;

    private ImageConfig() {
    }
}
