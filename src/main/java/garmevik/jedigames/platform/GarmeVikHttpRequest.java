/*
 * Sends a POST with a UTF-8 body on a new background thread and reports the result through a
 * GarmeVikRequestCallback. An HTTP 200 body goes to onSuccess as a string. Any other status or
 * exception shows a toast and passes an error text to onError. A loading indicator is shown before
 * the thread starts and hidden in the finally block, except for the announcement, first-up and
 * create-order URLs, so both URL checks must list the same addresses. changeInputStream turns the
 * response stream into a string, and getUserAgent caches a WebView user-agent string in a static
 * field.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GarmeVikHttpRequest {
    private static String sUserAgent;

    private static Dialog sDialog;



    /**
     * Both callbacks run on the worker thread, not the UI thread, so receivers that touch views
     * must post back to it themselves. Only status 200 counts as success; a 201 or 204 also goes
     * to onError.
     */
    public static void doPost(final Activity activity, final String url, final String params, final GarmeVikRequestCallback callback) {
        if (!url.equals(GarmeVikPlatformConst.URL_ANNOUNCEMENT) && !url.equals(GarmeVikPlatformConst.URL_FIRST_UP) && !url.equals(GarmeVikPlatformConst.URL_CREATE_ORDER)) {
            GarmeVikUtil.showHttpLoading(activity);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    GarmeVikPlatformLogger.doLogger("Http请求链接："+u);
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Writing to the output stream is what sends the request, and params goes out
                    // exactly as the caller built it.
                    connection.getOutputStream().write(params.getBytes("UTF-8"));
                    final int code = connection.getResponseCode();
                    if (code == 200) {
                        InputStream is = connection.getInputStream();
                        final String response = changeInputStream(is, "UTF-8");
                        GarmeVikPlatformLogger.doLogger("Http请求得到的数据："+response);
                        callback.onSuccess(response);
                    } else {
                        String error = String.format("Error http code:%d", code);
                        GarmeVikPlatformHelper.showToast(activity, error);
                        callback.onError(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // As with an error status, the user is told that the request failed.
                    String error = String.format("%s", e.getMessage());
                    GarmeVikPlatformHelper.showToast(activity, error);
                    callback.onError(error);
                    Log.d("garmevik","onError ="+error);
                } finally {
                    if (!url.equals(GarmeVikPlatformConst.URL_ANNOUNCEMENT) && !url.equals(GarmeVikPlatformConst.URL_FIRST_UP) && !url.equals(GarmeVikPlatformConst.URL_CREATE_ORDER)) {
                        GarmeVikUtil.hideHttpLoading(activity);
                    }
                    // Clears the shared dialog whatever the outcome of the request.
                    if (sDialog != null) {
                        sDialog.dismiss();
                    }
                    sDialog = null;
                }
            }
        }.start();
    }



    /**
     * Copies the whole stream into memory in 1024-byte reads before decoding, so a multi-byte
     * character split across two reads is still decoded whole. For example, a 2500-byte body is
     * read as 1024, 1024 and 452 bytes. The stream is closed after the full read.
     */
    public static String changeInputStream(InputStream is, String encode) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        String res = new String(bos.toByteArray(), encode);
        is.close();
        return res;
    }



    private static String getUserAgent(Context context) {
        // The first call builds a WebView only to read its default user-agent; later calls return
        // the cached value.
        if (null == sUserAgent) {
            WebView web = new WebView(context);
            web.layout(0, 0, 0, 0);
            sUserAgent = web.getSettings().getUserAgentString();
        }
        return sUserAgent;
    }
}
