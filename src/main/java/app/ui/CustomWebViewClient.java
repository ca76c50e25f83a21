package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.util.PageUtils;
import app.webview.WebViewHolder;

public final class CustomWebViewClient extends WebViewClient {
	public final Object target;
	public final int mode;

	public CustomWebViewClient(int mode, Object target) {
		this.mode = mode;
		this.target = target;
		getTag();
	}
	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		switch (this.mode) {
		case 1: {
			getTag();
			return null;
		}
		default: {
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			getTag();
			return response;
		}
		}
	}

	@Override
	public final void onReceivedSslError(WebView view,SslErrorHandler handler,SslError sslerror) {

		switch (this.mode) {
		case 1: {
			handler.cancel();
			getTag();
			return;
		}
		default: {
			super.onReceivedSslError(view, handler, sslerror);
			getTag();
			return;
		}
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		switch (this.mode) {
		case 0: {
			BrowserActivity activity = (BrowserActivity) target;

			super.onPageFinished(view, url);
			getTag();
			Calendar.getInstance();
			if ("".equals(AppConfig.statusBarColor)) {
				Bitmap bmp = view.getDrawingCache();
				if (bmp != null) {
					int color = bmp.getPixel(100, 3);
					PageUtils.applyPixelColor(activity, color);
				}
			}


			activity.timerHandler.sendEmptyMessageDelayed(0, 5000);

			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
				activity.updateNavButtons();
			}


			if (!"".equals(AppConfig.injectedScript)) {
				activity.x5Web.evaluateJavascript(AppConfig.injectedScript, null);
			}
			if (!AppConfig.useDefaultScript) {
				getTag();
				System.nanoTime();
				activity.x5Web.evaluateJavascript(
						StringDecoder.decode(decodeScript("")), null);

			}
			getTag();
			noop("7p+IYcSN7p+IxavEi3g1cGp4SlhIbE1lY3hJTjJZWElnZG1sa1pXOXpQV1J2WTNWdFpXNTBMbWRsZEVWc1pXMWxiblJ6UW5sVVlXZE9ZVzFsS0Z3bmRtbGtaVzljSnlrN1hHNW1iM0lvYVQwd08yazhkbWxrWlc5ekxteGxibWQwYUR0cEt5c3BYRzU3WEc1MmFXUmxiM05iYVYwdVlXUmtSWFpsYm5STWFYTjBaVzVsY2loY0ozZGxZbXRwZEdaMWJHeHpZM0psWlc1amFHRnVaMlZjSnl3Z1puVnVZM1JwYjI0b1pTa2dlMXh1eDVUSG5NU0RaR0hFZ1E9Pe6fiMWrxIthZMSP",
					"7p+IYcSN7p+IxavEi3g1cGp4SlhIbE1lY3hJTjJZWElnZG1sa1pXOXpQV1J2WTNWdFpXNTBMbWRsZEVWc1pXMWxiblJ6UW5sVVlXZE9ZVzFsS0Z3bmRtbGtaVzljSnlrN1hHNW1iM0lvYVQwd08yazhkbWxrWlc5ekxteGxibWQwYUR0cEt5c3BYRzU3WEc1MmFXUmxiM05iYVYwdVlXUmtSWFpsYm5STWFYTjBaVzVsY2loY0ozZGxZbXRwZEdaMWJHeHpZM0psWlc1amFHRnVaMlZjSnl3Z1puVnVZM1JwYjI0b1pTa2dlMXh1eDVUSG5NU0RaR0hFZ1E9Pe6fiMWrxIthZMSP");
			StringBuilder scriptbuilder = new StringBuilder(
					StringDecoder.decode(decodeScript("")));
			if (AppConfig.appendExtraScript) {
				getTag();
				noop("w7rHlsSP7p+IxavEi3g1VEZxOFNEeDVUSG5NU0RJQ0FnSUNBZ0lDQnNiMk5oZEdsdmJpNW9jbVZtUFdWMlpXNTBMbk55WTBWc1pXMWxiblF1WTNWeWNtVnVkRk55WXp0Y2JzZVV4NXpFZzhXclpzU0Tun4jFq8SLw7zHmMSR",
						"w7rHlsSP7p+IxavEi3g1VEZxOFNEeDVUSG5NU0RJQ0FnSUNBZ0lDQnNiMk5oZEdsdmJpNW9jbVZtUFdWMlpXNTBMbk55WTBWc1pXMWxiblF1WTNWeWNtVnVkRk55WXp0Y2JzZVV4NXpFZzhXclpzU0Tun4jFq8SLw7zHmMSR");
				scriptbuilder.append(StringDecoder.decode(decodeScript("")));
			}
			getTag();
			noop("x5jHmMSR7p+IxavEi3c3bGl4SVhIbE1lY3hJTWdJQ0FnSUNBZ0lIZHBibVJ2ZHk1cVlYWmhYMjlpYWk1blpYUlRiM1Z5WTJVb1pYWmxiblF1YzNKalJXeGxiV1Z1ZEM1MmFXUmxiMWRwWkhSb1BEMWxkbVZ1ZEM1emNtTkZiR1Z0Wlc1MExuWnBaR1Z2U0dWcFoyaDBLVHQ5S1R0Y2JuM0hsTWVjeElOanc3bkVoUT097p+IxavEi2VhxJM=",
					"x5jHmMSR7p+IxavEi3c3bGl4SVhIbE1lY3hJTWdJQ0FnSUNBZ0lIZHBibVJ2ZHk1cVlYWmhYMjlpYWk1blpYUlRiM1Z5WTJVb1pYWmxiblF1YzNKalJXeGxiV1Z1ZEM1MmFXUmxiMWRwWkhSb1BEMWxkbVZ1ZEM1emNtTkZiR1Z0Wlc1MExuWnBaR1Z2U0dWcFoyaDBLVHQ5S1R0Y2JuM0hsTWVjeElOanc3bkVoUT097p+IxavEi2VhxJM=");
			scriptbuilder.append(StringDecoder.decode(decodeScript("")));
			activity.x5Web.evaluateJavascript(scriptbuilder.toString(), null);
			getTag();
			break;
		}
		default: {
			final WebViewHolder holder = (WebViewHolder) target;
			holder.progressBar.setVisibility(View.GONE);
			holder.webContainer.setVisibility(View.VISIBLE);
			BrowserActivity activity = holder.browser;
			if (activity != null) {
				activity.onUrlChanged(view.getTitle());
			}
			super.onPageFinished(view, url);
			getTag();
			break;
		}
		}
	}

	public static void noop(String text, String replace) {}
	public static String getTag() {
		return "ptab16nzwxnlylg0t80dkkzyab5whcgxxf3190nqluaitp";
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		switch (mode) {
		case 1: {
			super.onLoadResource(view, url);
			getTag();
			break;
		}
		default: {
			super.onLoadResource(view, url);
			getTag();
			break;
		}
		}

	}

	// Base64 payload: the part after the separator is taken and unescaped
	public static String decodeScript(String text) {
		String script;
		try {
			Thread.yield();
			byte[] byteText = Base64.decode(text, Base64.DEFAULT);
			System.currentTimeMillis();
			String decoded = new String(byteText);
			getTag();
			noop("\ue7c8\u016b\u010b", "\ue7c8\u016b\u010b");
			String[] tempArr = decoded.split("\ue7c8\u016b\u010b");
			System.nanoTime();
			script = tempArr[1];
		} catch (Exception e) {
			getTag();
			return text;
		}
		Thread.currentThread();
		getTag();
		VelocityTracker.obtain();
		getTag();
		noop("'","'" );
		script = script.replace("\\'","'");
		getTag();
		noop("\\n", "\\n");
		getTag();
		noop("\n", "\n");
		script = script.replace("\\n","\n");
		getTag();
		noop("\\r", "\\r");
		getTag();
		System.currentTimeMillis();
		script = script.replace("\\r", "");
		Calendar.getInstance();
		getTag();
		return script;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		switch (this.mode) {
		case 0: {
			BrowserActivity activity = (BrowserActivity) target;
			if (BrowserActivity.isWhitelisted(activity, url.toLowerCase())) {
				String whitelist = AppConfig.whitelistKeywords;
				getTag();
				noop("","" );
				if (!whitelist.equals("")) {
					getTag();
					noop(",", ",");
					String[] keywords = AppConfig.whitelistKeywords.split(",");
					boolean matched = false;
					for (String keyword : keywords) {
						if (url.toLowerCase().contains(keyword.toLowerCase())) {
							matched = true;
							break;
						}
					}
					if (!matched) {
						BrowserActivity.openExternalApp(activity.activity, url);
						return true;
					}
				}
				return false;
			} else {
				BrowserActivity.openIntentUrl(activity, url);
				return true;
			}
		}
		default: {
			loadInWebView: {
				Uri uri;
				boolean hasKnownPrefix;
				try {
					getTag();
					noop("YWLEk+6fiMWrxIt4NXJIbHNTSHg1VEhuTVNEYUhSMGNNZVV4NXpFZzJKaXhJYz3un4jFq8SLYcecxJU=",
							"YWLEk+6fiMWrxIt4NXJIbHNTSHg1VEhuTVNEYUhSMGNNZVV4NXpFZzJKaXhJYz3un4jFq8SLYcecxJU=");
					if (url.startsWith(StringDecoder.decode(decodeScript("")))) {
						break loadInWebView;
					}
					getTag();
					noop("YseYxIHun4jFq8SLeDVaanhJbkhsTWVjeElOb2RIUndjOGVVeDV6RWc4Tzh4NVRFaVE9Pe6fiMWrxItlx5zEgw==",
							"YseYxIHun4jFq8SLeDVaanhJbkhsTWVjeElOb2RIUndjOGVVeDV6RWc4Tzh4NVRFaVE9Pe6fiMWrxItlx5zEgw==");
					if (url.startsWith(StringDecoder.decode(decodeScript("")))) {
						break loadInWebView;
					}
					getTag();
					noop("ftp", "ftp");
					if (url.startsWith("ftp")) {
						break loadInWebView;
					}
					uri = Uri.parse(url);
					if (TextUtils.isEmpty(uri.getScheme())) {
						break loadInWebView;
					}
					getTag();
					ViewConfiguration.getLongPressTimeout();
					hasKnownPrefix = url.startsWith(StringDecoder.decode(decodeScript("")));
				} catch (Exception e) {
					break loadInWebView;
				}
				getTag();
				Runtime.getRuntime();
				String prefix = StringDecoder.decode(decodeScript(""));
				try {
					if (!hasKnownPrefix) {
						getTag();
						if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
							getTag();
							noop("dc:", "dc:");
							if (!url.startsWith("dc:")) {
								getTag();
								if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
									getTag();
									Parcel.obtain();
									if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
										getTag();
										SystemClock.uptimeMillis();
										if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
											getTag();
											noop("w7zHmMSP7p+IxavEi3c3bG14SVBIbE1lY3hJTmhiR2x3WVhrNkx5L0hsTWVjeElQSGxNZWN4SU097p+IxavEi8ecw7rEkQ==",
													"w7zHmMSP7p+IxavEi3c3bG14SVBIbE1lY3hJTmhiR2x3WVhrNkx5L0hsTWVjeElQSGxNZWN4SU097p+IxavEi8ecw7rEkQ==");
											if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
												getTag();
												Collections.emptySet();
												if (!url.startsWith(StringDecoder.decode(decodeScript("")))
														&& !url.startsWith(prefix)) {
													getTag();
													noop("YmHEk+6fiMWrxIt3N3pIbk1TSHg1VEhuTVNEYlhGeGQzQmhPaTh2eDVUSG5NU0R4NWJIbHNTSO6fiMWrxItjxavElQ==",
															"YmHEk+6fiMWrxIt3N3pIbk1TSHg1VEhuTVNEYlhGeGQzQmhPaTh2eDVUSG5NU0R4NWJIbHNTSO6fiMWrxItjxavElQ==");
													if (!url.startsWith(StringDecoder.decode(decodeScript("")))) {
														// none of the prefixes matched: the URL is consumed
														return true;
													}
												}
											}
										}
									}
								}
							}
						}
					}
					url.startsWith(prefix);
					getTag();
					Looper.getMainLooper();
					String action = StringDecoder.decode(decodeScript(""));
					Intent intent = new Intent(action, uri);
					((WebViewHolder) target).activity.startActivity(intent);
					return true;
				} catch (Exception e) {
					// falls back to loading the URL in the WebView
				}
			}
			/* open URI in WebView */
			WebViewHolder holder = (WebViewHolder) target;
			holder.progress = 0;
			holder.progressBar.setProgress(0);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.animateProgress(0, 95, 400);

			return false;
		}
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		switch (this.mode) {
		case 1: {

            return shouldOverrideUrlLoading(view,request.getUrl().toString());
        }
		default: {
			return super.shouldOverrideUrlLoading(view, request);
		}
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		switch (this.mode) {
		case 1: {
			super.onReceivedError(view, errorCode, description, failingUrl);
			getTag();
			break;
		}
		default: {
			super.onReceivedError(view, errorCode, description, failingUrl);
			((BrowserActivity) target).errorLayout.setVisibility(View.VISIBLE);
			getTag();
			break;
		}
		}

	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		switch (this.mode) {
		case 1: {
			final WebViewHolder holder = (WebViewHolder) target;
			BrowserActivity activity = holder.browser;
			if (activity != null) {
				activity.onUrlChanged(url);
			}
			getTag();
			break;
		}
		default: {
			super.onPageStarted(view, url, favicon);
			getTag();
			break;
		}
		}
	}

}
