/* Stand-in for the X5 engine (not served by any registry): only what the app calls, run on the platform WebView. */
package com.tencent.smtt.export.external.interfaces;

public interface PermissionRequest {
    String[] getResources();

    void grant(String[] resources);

    void deny();
}
