/*
 * Fakes a WebView permission request for tests: getResources reports the array given to the
 * constructor, each grant call appends its array to granted in call order, deny does nothing, and
 * getOrigin gives null.
 */
package testutil;

import android.net.Uri;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/** A page's request for resources that records what it was granted. */
public final class PagePermission extends PermissionRequest {
    private final String[] resources;
    public final List<String[]> granted = new ArrayList<>();

    public PagePermission(String... resources) {
        this.resources = resources;
    }

    @Override
    public Uri getOrigin() {
        return null;
    }

    @Override
    public String[] getResources() {
        return resources;
    }

    @Override
    public void grant(String[] resources) {
        granted.add(resources);
    }

    @Override
    public void deny() {
    }
}
