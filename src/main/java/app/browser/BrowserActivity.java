package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;

import app.config.AppConfig;
import app.ui.BrowserClient;
import app.ui.CustomWebViewClient;
import app.ui.DownloadStartListener;
import app.ui.HideOnClickListener;
import app.ui.KeyEnterListener;
import app.webview.WebPageController;
import app.webview.WebViewHolder;
import app.webview2.CommonUtils;
import app.webview2.ImageLongClickListener;
import app.webview2.LinkLongClickListener;
import app.webview3.GestureWebView;
import app.webview3.TouchWebView;
import compat.PermissionHelper;
import dialog.ThreadPoolConfig;
import shell.core.R;

/**
 * The start screen: a URL field over the two engines' views. The engine that AppConfig.x5Engine
 * names shows the pages. The home site loads under the activity's own clients (mode 0: whitelist,
 * injected scripts, navigation buttons, timer); an address typed or opened from the panel loads
 * under the page controller's client (mode 1: progress bar, scheme routing).
 */
public class BrowserActivity extends Activity {
    static final int REQUEST_UPLOAD = 1;

    public Activity activity;
    public Handler handler;
    public Handler timerHandler;
    public TouchWebView sysWeb;
    public GestureWebView x5Web;
    public EditText urlInput;
    public View errorLayout;
    public View contentView;
    public View leftButton;
    public View bottomButton;
    public View rightButton;
    public PopupWindow popup;
    public ValueCallback<Uri[]> fileCallback;
    public ValueCallback<Uri> uploadCallback;
    public WebPageController pageController;
    public WebViewHolder webViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        handler = new Handler(Looper.getMainLooper());
        // The timer fires a while after a page of the home site finished, once redirects settle.
        timerHandler = new Handler(Looper.getMainLooper(), message -> {
            updateNavButtons();
            return true;
        });
        // Set before the layout is inflated, so the value is in place when its views are built.
        CommonUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.activity_browser);
        urlInput = findViewById(R.id.url_input);
        errorLayout = findViewById(R.id.error_layout);
        contentView = findViewById(R.id.content_view);
        leftButton = findViewById(R.id.left_button);
        bottomButton = findViewById(R.id.bottom_button);
        rightButton = findViewById(R.id.right_button);
        sysWeb = findViewById(R.id.sys_web);
        x5Web = findViewById(R.id.x5_web);

        TextView hint = new TextView(this);
        hint.setText(R.string.video_hint);
        popup = new PopupWindow(hint, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        urlInput.setOnKeyListener(new KeyEnterListener(this));
        // Tapping the error view runs the hide listener built for this screen.
        errorLayout.setOnClickListener(new HideOnClickListener(this, false, 0));
        // The system view pairs with the page controller and the X5 view with the view holder;
        // load() hands them out for mode 1.
        pageController = new WebPageController(this, sysWeb, findViewById(R.id.sys_progress), this);
        webViewHolder = new WebViewHolder(this, x5Web, findViewById(R.id.x5_progress), x5Web);
        sysWeb.setDownloadListener(new DownloadStartListener(this));
        x5Web.setDownloadListener(new ThreadPoolConfig(this));
        sysWeb.setOnLongClickListener(new LinkLongClickListener(this, sysWeb));
        x5Web.setOnLongClickListener(new ImageLongClickListener(this, x5Web));
        // An empty value leaves the status bar alone. Any other value must be a form
        // Color.parseColor accepts, or onCreate throws.
        if (!"".equals(AppConfig.statusBarColor)) {
            getWindow().setStatusBarColor(Color.parseColor(AppConfig.statusBarColor));
        }
        setFullscreen(AppConfig.fullscreen);
        loadHomePage();
    }

    /** Opens an address typed or chosen by the user, under the page controller's client. */
    public void loadUrl(String url) {
        load(url, 1);
    }

    public void loadHomePage() {
        load(AppConfig.homeUrl, 0);
    }

    private void load(String url, int mode) {
        // The URL field shows the address before the page starts, so it is correct even if the
        // load fails.
        onUrlChanged(url);
        if (AppConfig.x5Engine) {
            // A new client is set on every load, so the mode of the last load decides how the
            // following navigation is handled.
            x5Web.setWebViewClient(new CustomWebViewClient(mode, mode == 0 ? this : webViewHolder));
            sysWeb.setVisibility(View.GONE);
            x5Web.setVisibility(View.VISIBLE);
            x5Web.loadUrl(url);
        } else {
            sysWeb.setWebViewClient(new BrowserClient(mode, mode == 0 ? this : pageController));
            x5Web.setVisibility(View.GONE);
            sysWeb.setVisibility(View.VISIBLE);
            sysWeb.loadUrl(url);
        }
    }

    /** Shows the address or title of the page in the URL field. */
    public void onUrlChanged(String text) {
        // A null leaves the field as it was.
        if (text != null) {
            urlInput.setText(text);
        }
    }

    /** Moves back or forward in the shown engine's history. */
    public void go(boolean back) {
        if (AppConfig.x5Engine) {
            if (back) {
                x5Web.goBack();
            } else {
                x5Web.goForward();
            }
        } else if (back) {
            sysWeb.goBack();
        } else {
            sysWeb.goForward();
        }
    }

    public void updateNavButtons() {
        boolean x5 = AppConfig.x5Engine;
        // The engine is read on every call, so the buttons always follow the view
        // AppConfig.x5Engine names.
        bottomButton.setEnabled(x5 ? x5Web.canGoBack() : sysWeb.canGoBack());
        rightButton.setEnabled(x5 ? x5Web.canGoForward() : sysWeb.canGoForward());
    }

    /** Web addresses and the app's own files stay in the view; any other scheme goes to an app. */
    public static boolean isWhitelisted(BrowserActivity activity, String url) {
        // The check is case-sensitive; handleUrl lowercases the address before asking.
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://");
    }

    /** Opens an intent: or other app URL in the app that handles it. */
    public static void openIntentUrl(BrowserActivity activity, String url) {
        try {
            // URI_INTENT_SCHEME parses "intent:" addresses with their extras. Any failure, a bad
            // URI or no app to open it, is only logged.
            activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
        } catch (Exception e) {
            Log.w("BrowserActivity", "no app opens " + url, e);
        }
    }

    public static void openExternalApp(Activity activity, String url) {
        try {
            // Only a missing app is caught here; the attempt is logged and the user sees nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("BrowserActivity", "no app opens " + url, e);
        }
    }

    /** Deals with an address that the view can't load, such as a download link to an app; true when it did. */
    public boolean handleUrl(Activity from, String url) {
        // Lowercased only for the check; the address is passed on with its case kept. False lets
        // the view load it itself.
        if (isWhitelisted(this, url.toLowerCase())) {
            return false;
        }
        openIntentUrl(this, url);
        return true;
    }

    public boolean checkStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Returns true only when the permission is already granted. Otherwise it asks and returns
        // false at once, without waiting for the answer.
        if (PermissionHelper.check(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionHelper.request(this, new String[]{permission});
        return false;
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** A page's file input: asks where to pick the file from; cancelling hands the page null. */
    public void showOptionsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.upload_title)
                .setItems(R.array.upload_sources, (dialog, which) -> {
                    // Item 0 picks from the image gallery; any other item accepts a file of any
                    // type.
                    Intent intent = which == 0
                            ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            : new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
                    startActivityForResult(intent, REQUEST_UPLOAD);
                })
                .setOnCancelListener(dialog -> deliverFile(null))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD) {
            // A cancelled pick, or one with no data, hands the page null as well.
            deliverFile(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    private void deliverFile(Uri uri) {
        if (fileCallback != null) {
            // The newer callback takes an array and the older one a single Uri. Each is cleared
            // after its answer, so it is called at most once.
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            fileCallback = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
    }
}
