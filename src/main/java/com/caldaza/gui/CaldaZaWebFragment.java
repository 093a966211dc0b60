/*
 * Wraps one WebView with JavaScript enabled, created in onCreateView and tagged with the value
 * given to setWebViewTag. Size, scroll, page-start, page-finish and progress events go to one
 * EventListener when one is set. Without waitForLoad the URL loads as soon as the view is made;
 * with it, the first loadUrlToLoadIfHave loads it and clears the flag. While no WebView exists,
 * the accessors return 0, false or null, and stopLoading does nothing.
 */
package com.caldaza.gui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A dashboard tab: one web page, loaded at once or when its tab is first selected. */
public class CaldaZaWebFragment extends Fragment {

	/**
	 * Each callback carries the WebView that raised it, so one listener can serve several tabs and
	 * tell them apart, for example by tag.
	 */
	public interface EventListener {

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onSizeChanged(WebView view, int w, int h, int oldw, int oldh);

		void onProgressChanged(WebView view, int progress);

		void onPageFinished(WebView view, String url);

		void onScrollChanged(WebView view, int x, int y, int oldX, int oldY);
	}

	private final String url;
	/**
	 * Cleared by the first loadUrlToLoadIfHave; onCreateView reads it, so a view created after
	 * that loads its page straight away.
	 */
	private boolean waitForLoad;
	/**
	 * Read only in onCreateView, so it must be set before the view is created; the tests find each
	 * tab's page by a tag equal to the tab index.
	 */
	private String webViewTag;
	private EventListener eventListener;
	/**
	 * Null until onCreateView runs.
	 */
	private WebView webView;

	public CaldaZaWebFragment(String url, int id) {
		this(url, false, id);
	}

	/** With {@code waitForLoad}, the page loads only at {@link #loadUrlToLoadIfHave()}; {@code id} is the tab's. */
	public CaldaZaWebFragment(String url, boolean waitForLoad, int id) {
		this.url = url;
		this.waitForLoad = waitForLoad;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity()) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				if (eventListener != null) {
					eventListener.onSizeChanged(this, w, h, oldw, oldh);
				}
			}

			@Override
			protected void onScrollChanged(int x, int y, int oldX, int oldY) {
				super.onScrollChanged(x, y, oldX, oldY);
				if (eventListener != null) {
					eventListener.onScrollChanged(this, x, y, oldX, oldY);
				}
			}
		};
		webView.setTag(webViewTag);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (eventListener != null) {
					eventListener.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (eventListener != null) {
					eventListener.onPageFinished(view, url);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (eventListener != null) {
					eventListener.onProgressChanged(view, progress);
				}
			}
		});
		if (!waitForLoad) {
			webView.loadUrl(url);
		}
		return webView;
	}

	public void loadUrlToLoadIfHave() {
		if (waitForLoad) {
			waitForLoad = false;
			// If called before the view exists, the flag is still cleared, so the later
			// onCreateView sees waitForLoad false and loads the page then.
			if (webView != null) {
				webView.loadUrl(url);
			}
		}
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setWebViewTag(String tag) {
		webViewTag = tag;
	}

	public void stopLoading() {
		if (webView != null) {
			webView.stopLoading();
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public int getScrollX() {
		return webView == null ? 0 : webView.getScrollX();
	}

	public int getScrollY() {
		return webView == null ? 0 : webView.getScrollY();
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}
}
