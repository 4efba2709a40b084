/*
 * Shows a payment page in a WebView. The URL comes from the "url" intent extra, and the page
 * reports back through this activity, which is registered as the JavaScript object Garmevik.
 * onPayResult and onBack pass a code and message to the platform pay callback and close the
 * screen. One of two WebViewClients, chosen by Android release, sends the WeChat pay page through
 * realm and hands links that are not http(s) to the system. isPayState, payMethod and
 * reloadOnResume are shared by the bridge, the clients, back handling and onResume, and they
 * decide when a failure is reported and when the pay page reloads.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GarmeVikWebView extends Activity {

    private WebView webView;
    private String payUrl;
    private GarmeVikProgressDialog progressDlg;
    private int count = 0;
    /**
     * Either "" or "wx". It is cleared on every resume, so the missing-WeChat handling applies
     * only to links followed after the WeChat page was opened in the current foreground period.
     */
    private String payMethod = "";
    /**
     * Set when the WeChat pay page is first opened. While set, later requests for that page are
     * dropped. The next onResume reloads payUrl and clears it.
     */
    private boolean reloadOnResume;
    private boolean is443Or444;

    /**
     * Becomes true only for success code 0. After that, onBack and the back key close the screen
     * without reporting anything.
     */
    private boolean isPayState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_webview"));
        webView = (WebView) GarmeVikResourcesManager.getViewTypeId(this, "garmevik_web_view");
        if(webView==null){
            GarmeVikPlatformLogger.doLogger("webView null");
        }else {
            GarmeVikPlatformLogger.doLogger("webView load");
            // getExtras() is used without a check, so the activity must be started with a url
            // extra.
            payUrl = getIntent().getExtras().getString("url");
            GarmeVikPlatformLogger.doLogger("WebView_url:" + payUrl);
            showWebView(payUrl);
        }

    }

    private void showWebView(String url) {
        // Without a network nothing loads and getUrl() stays null. Pressing back then reports -1
        // and closes the screen.
        if (!GarmeVikUtil.isNetworkConnected(this)) {
            GarmeVikPlatformHelper.showToast(GarmeVikWebView.this, "请检查网络是否连接");
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        // Exposes the @JavascriptInterface methods onPayResult, onBack, isExistedWx and page to
        // page script as window.Garmevik. They are reachable only because JavaScript is enabled
        // above.
        webView.addJavascriptInterface(this, "Garmevik");
        webView.setWebChromeClient(new WebChromeClient());
        // Android 4.4.3 and 4.4.4 reach the WeChat page through a redirect script, and every other
        // release uses a Referer header in commonClient.
        if ("4.4.3".equals(Build.VERSION.RELEASE)||"4.4.4".equals(Build.VERSION.RELEASE)) {
            webView.setWebViewClient(new for443Or444Client());
        } else {
            webView.setWebViewClient(new commonClient());
        }
        webView.loadUrl(url);
    }

    public void showProgressDialog(String msg) {
        // The dialog is created once, on the first page start, and reused for every later one.
        if (progressDlg == null) {
            progressDlg = new GarmeVikProgressDialog(this, null);
        }
        progressDlg.showDialog(msg);
    }

    public void removeProgressDialog() {
        if (progressDlg != null)
            progressDlg.removeDiaog();
    }

    /**
     *
     * @param code 0:支付成功
     */
    @JavascriptInterface
    public void onPayResult(int code, String msg){
        // Every code is passed to the callback, but only 0 is remembered as success, so a later
        // onBack or back key cannot report a failure after it.
        if (code == 0) {
            isPayState = true;
        }
        Log.d("MISSC","onPayResult ="+ code+msg);
        payCallback(code, msg);
        finish();
    }
    /**
     * Where the page's result goes: the platform's pay callback.
     */
    protected void payCallback(int code, String msg) {
        GarmeVikPlatform.getInstance().doCpPayCallback(code, msg);
    }

    @JavascriptInterface
    public void onBack(int code, String msg){
        // After a success, the page's back request only closes the screen. Otherwise its code and
        // message become the reported result before closing.
        if (isPayState) {
            finish();
            return;
        }
        payCallback(code, msg);
        finish();
    }

    @JavascriptInterface
    public boolean isExistedWx(){
        // Returns to page script whether WeChat is installed, as decided by GarmeVikAppExisted.
        return GarmeVikAppExisted.isWeixinAvilible(this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves only from the pay page itself or when nothing has loaded, and leaving unpaid
        // reports -1. From any other page it returns to payUrl instead of stepping back through
        // history.
        if (webView.getUrl() == null || webView.getUrl().equals(payUrl)) {
            if (isPayState) {
                finish();
            } else {
                payCallback(-1, "支付失败");
                finish();
            }
        }else {
            webView.loadUrl(payUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        payMethod = "";
        if (reloadOnResume) {
            // 微信支付页打开后，返回时重新加载支付页
           webView.loadUrl(payUrl);
            reloadOnResume = false;
        }
    }

    @JavascriptInterface
    public String page(){
        return "pay";
    }


    class commonClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("XCC", "shouldOverrideUrlLoading =" + url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // The WeChat pay page is loaded with realm as its Referer, and only once until the
                // next resume. Any repeat request for it while reloadOnResume is set does nothing.
                if (url.startsWith("https://wx.tenpay.com/")) {
                    payMethod = "wx";
                    if (!reloadOnResume) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", realm);
                        view.loadUrl(url, extraHeaders);
                        reloadOnResume = true;
                    }
                }else {
                    view.loadUrl(url);
                }
            } else {
                // 非 http(s) 链接交给系统打开
                try
                {
                    // Links that are not http(s) are opened by the system. If no app takes the
                    // link and the WeChat page was opened, code 1 is reported and the screen
                    // closes. In every other case the failure is ignored.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                catch (Exception ex)
                {
                    if ("wx".equals(payMethod)){
                        payCallback(1, "用户未安装微信");
                        Toast.makeText(GarmeVikWebView.this, "请您安装微信后使用微信支付",Toast.LENGTH_SHORT).show();
                        finish();
                     }
                }
            }
            // Returning true for every URL means the WebView never navigates on its own, and every
            // load above is made explicitly.
            return true;
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            removeProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error reported here ends the payment with -1 and closes the screen.
            super.onReceivedError(view, errorCode, description, failingUrl);
            removeProgressDialog();
            payCallback(-1, "支付失败");
            finish();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the loading dialog, and either finish or error removes it.
            showProgressDialog("正在加载");
        }
    }

    /**
     * Both clients use this value: commonClient sends it as the Referer, and for443Or444Client
     * uses it as the base URL of the redirect page.
     */
    private String realm = "http://sdk.gameplatform.example";
    class for443Or444Client extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("XCC", "shouldOverrideUrlLoading =" + url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (url.startsWith("https://wx.tenpay.com/")) {
                    payMethod = "wx";
                    if (!reloadOnResume) {
                        // Instead of sending a header, this loads a tiny HTML page whose base URL
                        // is realm, and that page redirects to the WeChat URL. JSONObject.quote
                        // escapes the URL into a valid JavaScript string literal.
                        String s = "<script>\n" +
                        "window.location.href="+JSONObject.quote(url)+";\n" +
                        "</script>";
                        view.loadDataWithBaseURL(realm, s, "text/html", "utf-8", null);
                        reloadOnResume = true;
                    }
                }else {
                    view.loadUrl(url);
                }
            } else {
                try
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                catch (Exception ex)
                {
                    if ("wx".equals(payMethod)){
                        payCallback(1, "用户未安装微信");
                        Toast.makeText(GarmeVikWebView.this, "请您安装微信后使用微信支付",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    return true;
                }
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            removeProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            removeProgressDialog();
            payCallback(-1, "支付失败");
            finish();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressDialog("正在加载");
        }
    }
}
