package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.webview.WebPageController;
import app.config.AppConfig;

public final class BrowserClient extends WebViewClient {

    // 0: target is a BrowserActivity, otherwise a WebPageController
    public final int mode;
    public final Object target;

    public BrowserClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public static void ignore(String first, String second) {}

    public static String getTag() {
        return "myq0e6zgukf_gky5w_f8wg67ymy828sapalb";
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;

                if (!BrowserActivity.isWhitelisted(activity, url.toLowerCase())) {
                    BrowserActivity.openIntentUrl(activity, url);
                    return true;
                }

                if (!AppConfig.whitelistKeywords.equals("")) {
                    String[] keywords = AppConfig.whitelistKeywords.split(",");
                    boolean shouldOpenApp = true;
                    for (String keyword : keywords) {
                        if (url.toLowerCase().contains(keyword.toLowerCase())) {
                            shouldOpenApp = false;
                            break;
                        }
                    }
                    if (shouldOpenApp) {
                        BrowserActivity.openExternalApp(activity.activity, url);
                        return true;
                    }
                }
                return false;
            }
            default: {
                WebPageController controller = (WebPageController) target;
                Uri uri = null;
                boolean hasKnownPrefix = false;
                boolean loadInView;
                try {
                    loadInView = url.startsWith(StringDecoder.decode(decodePayload("")))
                            || url.startsWith(StringDecoder.decode(decodePayload("")))
                            || url.startsWith("ftp");
                    if (!loadInView) {
                        uri = Uri.parse(url);
                        loadInView = TextUtils.isEmpty(uri.getScheme());
                        if (!loadInView) {
                            hasKnownPrefix = url.startsWith(StringDecoder.decode(decodePayload("")));
                        }
                    }
                } catch (Exception e) {
                    loadInView = true;
                }

                if (!loadInView) {
                    String prefix = StringDecoder.decode(decodePayload(""));
                    try {
                        if (!hasKnownPrefix
                                && !url.startsWith(StringDecoder.decode(decodePayload("")))
                                && !url.startsWith("dc:")
                                && !url.startsWith(StringDecoder.decode(decodePayload("")))
                                && !url.startsWith(StringDecoder.decode(decodePayload("")))
                                && !url.startsWith(StringDecoder.decode(decodePayload("")))
                                && !url.startsWith(StringDecoder.decode(decodePayload("")))
                                && !url.startsWith(StringDecoder.decode(decodePayload("")))
                                && !url.startsWith(prefix)
                                && !url.startsWith(StringDecoder.decode(decodePayload("")))) {
                            return true;
                        }
                        String action = StringDecoder.decode(decodePayload(""));
                        Intent intent = new Intent(action, uri);
                        controller.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to loading the url in the view
                    }
                }

                controller.progress = 0;
                ProgressBar progressBar = controller.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                BrowserActivity activity = ((WebPageController) target).activity;

                if (activity != null) {
                    activity.onUrlChanged(url);
                }
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                BrowserActivity activity = (BrowserActivity) target;

                activity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }

                if (!"".equals(AppConfig.injectedScript)) {
                    activity.sysWeb.evaluateJavascript(AppConfig.injectedScript, null);
                }
                if (!AppConfig.useDefaultScript) {
                    activity.sysWeb.evaluateJavascript(StringDecoder.decode(decodePayload("")), null);
                }
                String js = StringDecoder.decode(decodePayload(""));
                StringBuilder code = new StringBuilder(js);
                if (AppConfig.appendExtraScript) {
                    code.append(StringDecoder.decode(decodePayload("")));
                }
                code.append(StringDecoder.decode(decodePayload("")));
                activity.sysWeb.evaluateJavascript(code.toString(), null);
                return;
            }
            default: {
                WebPageController controller = (WebPageController) target;
                controller.progressBar.setVisibility(View.GONE);
                controller.contentView.setVisibility(View.VISIBLE);
                BrowserActivity activity = controller.activity;
                if (activity != null) {
                    activity.onUrlChanged(view.getTitle());
                }
                super.onPageFinished(view, url);
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mode == 0) ((BrowserActivity) target).errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                handler.cancel();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                return null;
            default:
                return super.shouldInterceptRequest(view, url);
        }
    }

    // Decodes the Base64 payload, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodePayload(String base64Payload) {
        try {
            String decoded = new String(Base64.decode(base64Payload, Base64.DEFAULT));
            String content = decoded.split("\u00fce\u010f")[1];
            content = content.replace("\\'", "'");
            content = content.replace("\\n", "\n");
            content = content.replace("\\r", "");
            return content;
        } catch (Exception e) {
            return base64Payload;
        }
    }
}
