/*
 * A dialog that hosts the user centre web page. init loads the float URL from the platform's user
 * info, exposes this object to the page as "Garmevik", and sizes the window by screen orientation.
 * The page drives the dialog through the bridge methods: it can reload, open external links, clear
 * its state, or close the dialog while the floating view is either restored or kept hidden. Shared
 * flags in GarmeVikSDKBean record whether the dialog is shown, what the page last asked for, and
 * whether an image pick is pending. The file chooser keeps the WebView's callback until
 * onActivityResult hands back the picked image.
 */
package garmevik.jedigames.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class GarmeVikShowCenter extends Dialog {

    /**
     * This must be an Activity, because it is cast for the window manager, runOnUiThread and
     * startActivityForResult.
     */
    private Context context;
    /**
     * The host of this value is one of the hosts allowed to load inside the dialog, and the whole
     * value is sent as the Referer for the WeChat pay page.
     */
    private String realm = "http://sdk.server.example";
    private WebView webView;
    /**
     * Becomes true once the WeChat pay page has been loaded with the Referer header. While it
     * stays true, further WeChat pay URLs are consumed without loading, until a page of the centre
     * resets it.
     */
    private boolean refererSent;
    /**
     * Becomes "wx" once a WeChat pay URL is seen; it is only read when an external launch fails.
     */
    private String payMethod = "";
    private boolean isPayState = false;
    private String payUrl;
    /**
     * These are pending upload callbacks: the first is for the openFileChooser overloads and the
     * second for onShowFileChooser. Each is set to null once it has been answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    public GarmeVikShowCenter(Context context) {
        // The style is looked up by name. If it is not found, the theme id is 0 and Dialog falls
        // back to its default theme.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_dialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        // Runs from onCreate, which means on the first show(). showCenter relies on that, because
        // it calls show() before it touches webView.
        final View layout = LayoutInflater.from(context).inflate(GarmeVikRESFinder.getId(context, "layout", "garmevik_dialog"), null);
        setContentView(layout);
        webView = (WebView) layout.findViewById(GarmeVikRESFinder.getId(context, "id", "garmevik_dialog_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport combined with overview mode lays the page out to the width of the
        // dialog; zoom and scrollbars are turned off below.
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);

        // Exposes this dialog's @JavascriptInterface methods to the page as window.Garmevik. Those
        // calls arrive on a WebView background thread, which is why the bridge methods post their
        // UI work with runOnUiThread.
        webView.addJavascriptInterface(this, "Garmevik");

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        Log.d("XCC","showCenter ="+GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
        // The URL comes from the platform's user info at creation. After that, showCenter only
        // reloads it when the page has set isShowCenter to 0.
        webView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());

        Window dialogWindow = getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        //获取对话框属性
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay();
        // In portrait, the window is full width and sits at the bottom with two thirds of the
        // height, e.g. 1080x1920 gives 1080x1280. In landscape, it takes the left half, pinned to
        // the top-left, at full height minus the status bar, e.g. 1920x1080 with a 72 px bar gives
        // 960x1008.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            p.width = d.getWidth(); //宽度
            p.height = (d.getHeight() * 2) / 3;  //高度

        } else {
            dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
            p.width = (int) (d.getWidth() * 0.5);
            // If the status bar dimension is not found, getBarHeight returns -1, so the height
            // comes out one pixel more than the display.
            p.height = d.getHeight() - getBarHeight();  //高度
        }
        //设置窗口位置
        dialogWindow.setAttributes(p);
    }

    private void openImageChooserActivity() {
        // isWebLaodImg is set before the picker starts. The pending callback is only answered if
        // the result reaches onActivityResult with request code 88888.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        GarmeVikSDKBean.isWebLaodImg = true;
        ((Activity) context).startActivityForResult(Intent.createChooser(i, "Image Chooser"), 88888);
    }

    /**
     * 获取状态栏高度
     */
    private int getBarHeight() {
        // The -1 stays when the platform defines no status_bar_height dimension.
        int barHeight = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            barHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return barHeight;
    }

    /**
     * 检测触屏空白区域
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window clears isDialogShow and isWebLaodImg and brings the floating
        // view back. On the first login it also hides the float view's popup once. Whether the
        // dialog itself closes is left to super.onTouchEvent and the dialog's cancel settings.
        if (isOutOfBounds(getContext(), event)) {
            GarmeVikSDKBean.isDialogShow = false;
            GarmeVikSDKBean.isWebLaodImg = false;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GarmeVikFloatView.getInstance(context).display();
                    if (GarmeVikSDKBean.isFirstLogin) {
                        GarmeVikFloatView.getInstance(context).sendMsgToHidePop();
                        GarmeVikSDKBean.isFirstLogin = false;
                    }
                }
            });
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The coordinates are relative to the decor view, so a touch is outside when it goes past
        // either edge by more than the slop. For example, with slop 16 and a 540 px wide decor
        // view, x = -20 or x = 560 is outside, but x = -10 is inside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 显示用户中心并隐藏悬浮窗
     */
    public void showCenter() {
        // show() runs first so that onCreate has created webView before the reload below uses it.
        show();
        GarmeVikFloatView.getInstance(context).hide();
        GarmeVikSDKBean.isDialogShow = true;

        //重新加载html链接
        if (GarmeVikSDKBean.isShowCenter == 0) {
            // setOpenStatus(0) turned these off, so the reloaded page gets them back.
            webView.getSettings().setJavaScriptEnabled(true);
            // New clients are set because setOpenStatus(0) set both to null.
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new MyWebViewClient());
            Log.d("XCC", "showCenter_2 =" + GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
            webView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
        }
    }

    /**
     * 被网页调用
     * @param is_show              1=显示网页 0=隐藏网页
     */
    @JavascriptInterface
    public void setOpenStatus(int is_show) {
        // The value is stored for any input, but only 0 clears the cookies and cache and turns the
        // page's script off. showCenter checks this flag to decide whether to reload the page the
        // next time it opens.
        GarmeVikSDKBean.isShowCenter = is_show;
        if (is_show == 0) {
            // The page calls this on the bridge's thread, and the WebView is used on the UI thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CookieSyncManager.createInstance has to run before getInstance, which throws
                    // IllegalStateException otherwise.
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.clearCache(true);
                }
            });
        }
    }


    /**
     * 重新加载用户中心网页或者用外部浏览器打开地址
     *
     * @param type 0=重新加载   1=外部浏览器
     * @param url  外部浏览器打开的地址
     */
    @JavascriptInterface
    public void openUrl(int type, String url) {
        // Type 0 reloads the centre URL only when url is null or empty. Type 1 hands a non-empty
        // url to an external app through ACTION_VIEW. Every other combination does nothing.
        if (type == 0 && (url == null || url.equals(""))) {
            Log.d("XCC", "showCenter_3 =" + GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl());
                }
            });
        } else if (type == 1) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // If no installed app can view the URL, startActivity throws
                // ActivityNotFoundException from this bridge call.
                context.startActivity(intent);
            }
        }
    }

    /**
     * web页面调用
     * 隐藏悬浮窗并关闭用户中心界面
     */
    @JavascriptInterface
    public void hideFloat() {
        Log.d("GQ", "hideFloat");
        // isHideFloatThisTime records that the page asked for the floating view to stay hidden.
        // The hide is posted to the UI thread, while Dialog.dismiss posts itself to the dialog's
        // own thread when it is called from another one.
        GarmeVikSDKBean.isHideFloatThisTime = true;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikFloatView.getInstance(context).hide();
            }
        });
        this.dismiss();
    }

    /**
     * web页面调用
     * 关闭用户中心界面并重新显示悬浮窗
     */
    @JavascriptInterface
    public void hidePage() {
        Log.d("GQ", "hidePage");
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the same restore as a touch outside the window, except that isDialogShow
                // is left unchanged here.
                GarmeVikFloatView.getInstance(context).display();
                if (GarmeVikSDKBean.isFirstLogin) {
                    GarmeVikFloatView.getInstance(context).sendMsgToHidePop();
                    GarmeVikSDKBean.isFirstLogin = false;
                }
            }
        });

        this.dismiss();
    }

    /**
     * web页面调用
     */
    @JavascriptInterface
    public String page() {
        // Tells the page that it is running in the floating user centre, by always returning
        // "float".
        return "float";
    }


    /**
     * web页面调用
     */
    @JavascriptInterface
    public void onBack(int param1, String param2) {}


    /**
     * 处理webView的android特性
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * These overloads are not overrides. Older WebViews look them up by name, while newer ones
         * call onShowFileChooser instead.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means filePathCallback must be answered later, which
            // onActivityResultAboveL does.
            mUploadCallbackAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }

    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the centre's own site, the pay return site and WeChat's pay page load here,
            // where the bridge is. Other links open outside, as other schemes do.
            String host = Uri.parse(url).getHost();
            // Only http or https URLs with a matching host, or the WeChat pay prefix, stay in the
            // WebView. For example, a link on the float URL's host loads here and resets
            // refererSent, while a mailto: link fails the scheme check and goes to ACTION_VIEW.
            if ((url.startsWith("http:") || url.startsWith("https:")) && (url.startsWith("https://wx.tenpay.com/")
                    || TextUtils.equals(host, Uri.parse(GarmeVikPlatform.getInstance().mUserInfo.getFloatUrl()).getHost())
                    || TextUtils.equals(host, Uri.parse(realm).getHost()))) {
                if (url.startsWith("https://wx.tenpay.com/")) {
                    payMethod = "wx";
                    if (!refererSent) {
                        //发起请求，带上referer
                        Map<String, String> map = new HashMap<>();
                        map.put("Referer", realm);
                        // Sends realm as the Referer header. A load started by loadUrl does not
                        // come back through this method, so the call does not repeat itself.
                        view.loadUrl(url, map);
                        refererSent = true;
                    }
                } else {
                    // A page of the centre ends a WeChat payment, so the next one sends the referer again.
                    refererSent = false;
                    view.loadUrl(url);
                }
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri u = Uri.parse(url);
                    intent.setData(u);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // When an external launch fails after a WeChat pay URL has been seen, code 1
                    // is reported to the game's pay callback and a toast is shown; any other
                    // failure is dropped.
                    if ("wx".equals(payMethod)) {
                        GarmeVikPlatform.getInstance().doCpPayCallback(1,"用户未安装微信");
                        Toast.makeText(context,"请您安装微信后使用微信支付",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            }
            // Always true, because every URL is either loaded by hand, consumed or sent out, so
            // the WebView never loads one on its own.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }


    /**
     * Dialog has no onActivityResult of its own, so this only runs when the hosting activity
     * forwards its result here; the method is protected, so that activity must be in this package.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 88888) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // A cancelled pick or a missing intent gives null, and null is still passed on so that
            // the WebView can start another pick later.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // If both callbacks are set, only the array callback is answered, and mUploadMessage
            // stays stored.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 88888 || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;

        // ClipData fills the array with several items, but a non-null data string then replaces
        // the array. For example, two clip items plus a data string give a one-element array
        // holding that data string.
        if (resultCode == Activity.RESULT_OK && null != intent) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // A null result tells the WebView the pick was cancelled, and clearing the field lets the
        // next chooser request store a new callback.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * 禁止返回键退出
     */
    @Override
    public void onBackPressed() {

    }

}
