/*
 * Full-screen activity that shows a notice web page in a WebView with JavaScript enabled, and
 * closes when the page or the back button asks it to. The page reaches native code through the
 * object registered as FromSDK. Its openInBrowser hands a web link to an outside viewer, and
 * hideWindow closes the notice. Both close paths post HIDE_CODE to a handler. hide() then calls
 * GarmeVikPlatform's callback2CP for the login event before finishing the activity. The first page
 * comes from the platform's user info, and setData can load another page with a different event
 * type.
 */
package garmevik.jedigames.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class GarmeVikNotice extends Activity {

	private static final int HIDE_CODE = 1;
	private static final int SHOW_CODE = 2;
	/**
	 * Set to "login" in onCreate; hide() calls back to the platform only for that value.
	 */
	private String eventType;
	private Context mContext;
	private WebView mWebView;
	private String url;
	private boolean isShow =false;

	/* 此处使用弱引用避免Handler泄漏 */
	private static class MyHandler extends Handler {

		private WeakReference<GarmeVikNotice> garmeVikNoticeWeakReference;

		public MyHandler(GarmeVikNotice garmeVikNotice) {
			garmeVikNoticeWeakReference = new WeakReference<GarmeVikNotice>(garmeVikNotice);
		}

		@Override
		public void handleMessage(Message msg) {
			GarmeVikNotice garmeVikNotice = garmeVikNoticeWeakReference.get();
			if (garmeVikNotice != null) {
				garmeVikNotice.handVsgMessage(msg);
			}
		}
	}
	/**
	 * Created during construction on the main thread, so messages are handled there even when sent
	 * from the JavaScript bridge thread.
	 */
	private final Handler mHandler = new MyHandler(this);

	public void handVsgMessage(Message msg) {
		switch (msg.what) {
			case SHOW_CODE:
				break;
			case HIDE_CODE:
				hide();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		mHandler.sendEmptyMessage(HIDE_CODE);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(GarmeVikRESFinder.getId(mContext, "layout", "garmevik_activity_notice"));
		mWebView = (WebView) findViewById(GarmeVikRESFinder.getId(mContext, "id", "garmevik_notice_webview"));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		Log.d("XCC","getNoticeUrl ="+GarmeVikPlatform.getInstance().mUserInfo.getNoticeUrl());
		mWebView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getNoticeUrl());
		// Set within onCreate, so it is non-null before any handler message can reach hide(),
		// which reads it.
		eventType = "login";

		// Methods of this object are callable from page script as FromSDK.openInBrowser and
		// FromSDK.hideWindow.
		mWebView.addJavascriptInterface(new JavaScriptObject(), "FromSDK");
	}

	public boolean isShowing() {
		return isShow;
	}

	public void hide() {
		isShow = false;
		if(eventType.equals("login")){
			GarmeVikPlatform.getInstance().callback2CP();
		}
		finish();
	}

	class  JavaScriptObject{
		@JavascriptInterface
		public void openInBrowser(String url){
			if (isValidWebUrl(url)) {
				Intent intent = new Intent();      //创建Intent对象
				intent.setAction("android.intent.action.VIEW");   //设置Action
				Uri content_url = Uri.parse(url);  //地址
				intent.setData(content_url);
				intent.setData(Uri.parse(url));    //设置数据
				if (intent.resolveActivity(mContext.getPackageManager()) != null) {
					mContext.startActivity(intent);
				}
			}
		}
		@JavascriptInterface
		public void hideWindow(){
			// Posts instead of calling hide() directly, because this runs off the main thread and
			// hide() finishes the activity.
			mHandler.sendEmptyMessage(HIDE_CODE);
		}

	}

	private boolean isValidWebUrl(String webUrl) {
		return Patterns.WEB_URL.matcher(webUrl).matches();
	}

	/**
	 * Needs onCreate to have run, since mWebView is set there. Any event type other than "login"
	 * closes without the platform callback.
	 */
	public void setData(String url,String eventType) {
		Log.d("GQ", "url =" + url);
		this.eventType = eventType;
		this.url = url;
		mWebView.loadUrl(url);
	}

	/**
	 * 1、WebViewClient：就是帮助WebView处理各种通知、请求事件
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView and returns true, so no outside browser is
			// opened.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
			super.onPageStarted(webView, s, bitmap);
		}

		@Override
		public void onPageFinished(WebView webView, String s) {
			super.onPageFinished(webView, s);
		}

		@Override
		public void onLoadResource(WebView webView, String s) {
			super.onLoadResource(webView, s);
		}
	}

	/**
	 * 2、 WebChromeClient：辅助 WebView 处理Javascript的对话框、网站 title、网站图标、网页加载进度等
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView webView, int i) {
			super.onProgressChanged(webView, i);
			// Posts SHOW_CODE once the page reports full progress.
			if(i == 100){
				mHandler.sendEmptyMessage(SHOW_CODE);
			}
		}

		@Override
		public void onReceivedTitle(WebView webView, String s) {
			super.onReceivedTitle(webView, s);
		}

		@Override
		public void onReceivedIcon(WebView webView, Bitmap bitmap) {
			super.onReceivedIcon(webView, bitmap);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
	}
}
