package app.webview2;

/** The screen that a CameraHandler reports its scan results to. */
public interface CameraCallback {
}
