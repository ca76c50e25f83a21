/*
 * Grants the stored origin geolocation through the X5 callback when its dialog button is clicked,
 * whatever the button id.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Allow in the location dialog: grants the page's origin the location. */
public final class GeolocationDialogListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient2 client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationDialogListener(BrowserChromeClient2 client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The false third argument asks that the grant not be retained, so the origin is asked
        // again on a later request.
        callback.invoke(origin, true, false);
    }
}
