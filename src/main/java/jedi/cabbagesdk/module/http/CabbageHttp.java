/*
 * Runs each GET on a new thread and delivers the outcome through the caller's callback on the main
 * thread. A status of 200 reads the body as UTF-8 into "content". Any other status records the
 * status code and its message. A thrown exception records code -1 and its message. The main-thread
 * Handler is the only state the requests share, and they use it only to post delivery.
 */
package jedi.cabbagesdk.module.http;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import garmevik.jedigames.platform.GarmeVikHttpRequest;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONObject;

/**
 * GET requests to the aggregator server. The request runs off the main thread and its result is
 * delivered on the main thread: HTTP_REQUEST_SUCCESS with {"content": body}, or " HTTP_REQUEST_FAIL"
 * with {"code", "msg"}.
 */
public class CabbageHttp {
    /**
     * Bound to the main looper, so onResult runs on the UI thread whichever thread called sendGet.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void sendGet(final String url, final String params, final int type, final CabbageSDKCallback callback) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> result = new HashMap<>();
                String resultType;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + params).openConnection();
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        // The whole body is read into one String before anything is delivered.
                        result.put("content", GarmeVikHttpRequest.changeInputStream(connection.getInputStream(), "UTF-8"));
                        resultType = "HTTP_REQUEST_SUCCESS";
                    } else {
                        result.put("code", String.valueOf(code));
                        result.put("msg", connection.getResponseMessage());
                        resultType = " HTTP_REQUEST_FAIL";
                    }
                } catch (Exception e) {
                    CabbageLog.debug("CabbageHttp", "request failed: " + e);
                    result.put("code", "-1");
                    // String.valueOf turns a null exception message into the text "null", so the
                    // map never holds a null value.
                    result.put("msg", String.valueOf(e.getMessage()));
                    resultType = " HTTP_REQUEST_FAIL";
                }
                // Copied into finals so the posted Runnable can capture them. The JSONObject is
                // built here on the worker thread, not on the main thread.
                final String deliverType = resultType;
                final JSONObject deliver = new JSONObject(result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(deliverType, deliver);
                    }
                });
            }
        }.start();
    }
}
