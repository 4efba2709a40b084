/*
 * Shows the agreement page from GarmeVikPlatformConst.URL_AGREEMENT in a full-screen WebView, with
 * a loading indicator and a close button. Each page start arms a timer that checks load progress
 * after mTimeout milliseconds and then once a second. If the page is still below 100 at a check,
 * the timer hides the indicator, shows a timeout toast and closes the screen. onPageFinished and
 * the timeout both hide the indicator that onCreate shows.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class GarmeVikActivityAgreement extends Activity{
	private WebView mWebView;
	private Dialog mDialog;
	/**
	 * Milliseconds from a page start to the first progress check, here 20 seconds.
	 */
	private long mTimeout = 20000;
	private Timer mTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_agreement"));

		this.getWindowManager().getDefaultDisplay();


		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);


		Button btnClose = (Button)GarmeVikResourcesManager.getViewTypeId(GarmeVikActivityAgreement.this, "garmevik_btnClose");
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GarmeVikActivityAgreement.this.finish();
			}
		});
		
		mWebView = (WebView)GarmeVikResourcesManager.getViewTypeId(this, "garmevik_webView1");
		
		WebSettings setting = mWebView.getSettings();
		setting.setSupportZoom(false);

		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside the same WebView, and each one fires onPageStarted again,
				// which restarts the timeout.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				 GarmeVikUtil.hideHttpLoading(GarmeVikActivityAgreement.this);
				 super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			  	// 开始载入页面
				super.onPageStarted(view, url, favicon);
				// Only one timer runs at a time: the previous one is stopped, so the timeout
				// counts from the latest page start.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				mTimer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(mWebView.getProgress() < 100){
									mTimer.cancel();
									mTimer.purge();
									GarmeVikUtil.hideHttpLoading(GarmeVikActivityAgreement.this);

									GarmeVikPlatformHelper.showToast(GarmeVikActivityAgreement.this,"请求超时,请重新尝试");

									GarmeVikActivityAgreement.this.finish();
								}
							}
						});
					}
				};
				// A page still at 70 percent 20000 ms after starting closes the screen. A page
				// that reached 100 keeps being checked each second until the next page start or
				// onDestroy.
				mTimer.schedule(task, mTimeout, 1000);
			}
		});
	    
		mWebView.loadUrl(GarmeVikPlatformConst.URL_AGREEMENT);
		GarmeVikUtil.showHttpLoading(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timeout check repeats every second, so it stops with the screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
