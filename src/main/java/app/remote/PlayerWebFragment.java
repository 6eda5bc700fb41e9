/*
 * Shows the player's web page in a WebView and drives a ViewFlipper from a small load state: child
 * 0 is content, 1 is loading and 2 is error. onCreateView loads the stored host and port and posts
 * a two-minute timeout. The client callbacks and the timeout task then record success or failure
 * and flip the view. The state is saved with the instance. Swipe-to-refresh resets it and reloads.
 * The pending timeout is removed when a page finishes or the view is destroyed.
 */
package app.remote;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorbevan.LorbeVanApplication;

import app.res.LayoutFragment;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlayerWebFragment extends LayoutFragment implements SwipeRefreshLayout.OnRefreshListener {


	private static final String STATE_EXTRA_KEY = "STATE_EXTRA_KEY";

	/**
	 * Two minutes, that is 120000 ms.
	 */
	public static final long LOAD_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);

	/**
	 * LOAD_TIMEOUT marks a load that is still running with its timeout pending, not one that
	 * expired; expiry sets LOAD_FAILED.
	 */
	private static final int LOAD_TIMEOUT = 0;
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILED = 2;
	private static final int LOAD_UNKNOWN = -1;

	private WebView webView;
	private ViewFlipper viewFlipper;

	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Replaced on each startLoadTimeout call, and cancelTimeout removes the task only from the
	 * current one.
	 */
	public Handler loadHandler;
	private int loadState = LOAD_UNKNOWN;


	private WebViewClient webViewClient = new WebViewClient() {

		// Clears the pending timeout so it cannot switch to the error view afterwards. A page whose
		// main frame failed also finishes; it keeps the error view and the failed state.
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadState != LOAD_FAILED) {
				loadState = LOAD_SUCCESS;
				showContent();
			}
			cancelTimeout();
			// Stops the spinner shown by a swipe-to-refresh reload.
			swipeRefresh.setRefreshing(false);
		}

		// Reached for the main frame only.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadState = LOAD_FAILED;
			showError();
		}

		//Handle showing pages which have been redirected and opening new pages in this webview.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		// Also fires for subresources. The super call hands main-frame failures to the overload
		// above, which marks the state failed. Any other failure only flips to the error view.
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			showError();
		}
	};


	/**
	 * Runs only if the page has not finished within LOAD_TIMEOUT_MS, on the looper of the thread
	 * that created the handler.
	 */
	private Runnable timeoutTask = new Runnable() {
		public void run() {
			onLoadTimeout();
		}
	};


	private String buildBaseUrl(String host, int port) {
		return "http://" + host + ":" + port;
	}


	private void cancelTimeout() {
		if (loadHandler != null) {
			loadHandler.removeCallbacks(timeoutTask);
		}
	}


	private void showError() {
		viewFlipper.setDisplayedChild(2);
	}


	private void showLoading() {
		viewFlipper.setDisplayedChild(1);
	}


	private void showContent() {
		viewFlipper.setDisplayedChild(0);
	}


	private void startLoadTimeout() {
		loadState = LOAD_TIMEOUT;
		// Created on the thread running onCreateView, so the timeout runs on that thread's looper.
		loadHandler = new Handler();
		loadHandler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);
	}


	private void onLoadTimeout() {
		loadState = LOAD_FAILED;
		showError();
	}


	public PlayerWebFragment() {
		super();
	}


	@Override
	public int getLayoutId() {
		return LayoutRes.footerLayout;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

		webView = fragmentView.findViewById(ViewIds.spinnerView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setBackgroundColor(Color.TRANSPARENT);

		viewFlipper = fragmentView.findViewById(ViewIds.buttonBar);
		swipeRefresh = fragmentView.findViewById(ViewIds.titleView);
		swipeRefresh.setOnRefreshListener(this);

		LorbeVanApplication app = (LorbeVanApplication) getActivity().getApplication();
		String rune_host = app.getHost();
		int rune_port = app.getPort();

		if (savedInstanceState != null) {
			// Restores the value written in onSaveInstanceState; a fresh fragment keeps
			// LOAD_UNKNOWN.
			loadState = savedInstanceState.getInt(STATE_EXTRA_KEY, LOAD_UNKNOWN);
		}

		// A restored LOAD_SUCCESS shows the loading view and requests the page again. A restored
		// LOAD_FAILED goes straight to the error view without any request.
		if (loadState == LOAD_UNKNOWN || loadState == LOAD_TIMEOUT || loadState == LOAD_SUCCESS) {
			showLoading();

			if (LorbeVanApplication.getInstance().hasHostAndPort()) {
				webView.setWebViewClient(webViewClient);
				webView.loadUrl(buildBaseUrl(rune_host, rune_port));
				startLoadTimeout();
			} else {
				showError();
			}
		} else {
			showError();
		}

		return fragmentView;
	}


	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps the timeout from flipping a destroyed view to the error child.
		cancelTimeout();
		if (webView != null) {
			webView.stopLoading();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}


	@Override public void onRefresh() {
		// Reset so that the next onPageFinished can show content again; no new timeout is posted
		// here.
		loadState = LOAD_UNKNOWN;
		webView.reload();
	}


	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt(STATE_EXTRA_KEY, loadState);
	}


}
