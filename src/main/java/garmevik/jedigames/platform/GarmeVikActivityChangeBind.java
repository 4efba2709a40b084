/*
 * A full-screen dialog lets the signed-in user change the bound phone number: they confirm the old
 * number, receive an SMS code and submit both. The constructor keeps the host Activity in a static
 * field, which every step later uses for resource lookup, toasts and UI-thread posting. onCreate
 * inflates the layout, prefills the account, lifts the logo by half its height once it is
 * measured, and attaches three click listeners. Get-code checks the old number, posts it with the
 * session token and, on server code 0, starts a 60-second lockout on the button. Submit posts
 * code, old number and token; on success it records the session locally and dismisses.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description: 更换绑定手机号
*/
public class GarmeVikActivityChangeBind extends Dialog {

    /**
     * Set from the constructor's context cast to Activity, so constructing with a non-Activity
     * context throws ClassCastException; being static, the most recently constructed dialog's
     * activity is the one all instances use.
     */
    private static Activity sInstance = null;

    EditText etAccount;
    EditText etOldPhoneNum;
    EditText etCode;
    ImageView btnBack;
    Button btnGetCode, btnSubmit;
    String errorTips;

    public GarmeVikActivityChangeBind(Context context) {
        // The dialog theme is resolved by resource name at runtime through GarmeVikRESFinder, as
        // are the layout and every view id below.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_change_bind"));
        // Applied after setContentView so the window fills the screen instead of wrapping the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back key and outside taps cannot close the dialog; only the back view or a successful
        // submit dismisses it.
        setCancelable(false);


        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_etaccount"));
        // Prefilled from the current session account; get-code later passes this field's text to
        // the local-user search.
        etAccount.setText(GarmeVikSDKBean.currentAccount);
        etOldPhoneNum = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_etphone"));
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_etcode"));
        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_back"));
        btnGetCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_btncode"));
        btnSubmit = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_btn"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        etAccount.setText(GarmeVikSDKBean.currentAccount);
        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_change_bind_logo"));
        // The logo has height 0 until the first layout pass, so the margin is computed in a global
        // layout callback; e.g. a 120 px logo gets a top margin of -60 and half of it sits above
        // the content box.
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before doing anything else so the margin is applied only once; otherwise
                // each requestLayout would fire the callback again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);

                // Layout callbacks arrive on the UI thread, so runOnUiThread runs this body
                // immediately rather than queuing it.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        lp.setMargins(0, -(logoHeight / 2), 0, 0);
                        // Asks the container to lay out again so the changed margin takes effect.
                        layout.requestLayout();
                    };
                });
            }
        });

        btnBack.setOnClickListener(new backListener());
        btnGetCode.setOnClickListener(new getCodeListener());
        btnSubmit.setOnClickListener(new submitListener());
    }

    PercentRelativeLayout layout;
    ImageView imLogo;
    int logoHeight;


    private class submitListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Only emptiness is checked here; the code's length is not validated before the
            // request.
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                Toast.makeText(sInstance, "输入正确验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            // The old number must be exactly 11 characters; unlike get-code, this path does not
            // call isPhone.
            if (TextUtils.isEmpty(etOldPhoneNum.getText()) || etOldPhoneNum.getText().toString().length() != 11) {
                Toast.makeText(sInstance, "请输入旧的手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            //更换手机号
            GarmeVikPlatformHelper.showToast(sInstance, "更换中...");
            // Sends the code, the old number and the session token together; the toast above
            // appears before any response arrives.
            GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_UNBIND_PHONE, GarmeVikHttpParams.unbindPhone(etCode.getText().toString(), etOldPhoneNum.getText().toString(), GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {

                @Override
                public void onSuccess(String response) throws JSONException {

                    try {

                        GarmeVikPlatformLogger.doLogger(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing code or msg field throws JSONException, which the catch below
                        // swallows, so the user sees nothing in that case.
                        int code = jsonObject.getInt("code");
                        String tips = jsonObject.getString("msg");

                        if (code == 0) {
                            //绑定成功
                            GarmeVikShowUi.showBindPre(sInstance);
                            String time = GarmeVikUtil.getStringDate();
                            //写入本地文件
                            GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccount, GarmeVikSDKBean.currentPassword, time, "0", GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);

                            // Called after the next screen is opened, so the bind screen is
                            // already showing when this dialog closes.
                            dismiss();
                        } else {
                            GarmeVikPlatformHelper.showToast(sInstance, tips);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(String response) {

                }
            });
        }
    }

    private class getCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Requires a non-empty number that also passes isPhone; anything else goes to the
            // error toast at the bottom.
            if (!TextUtils.isEmpty(etOldPhoneNum.getText().toString()) && GarmeVikUtil.isPhone(sInstance, etOldPhoneNum.getText().toString())) {
                // Runs the local-user search keyed by the account field before the request; its
                // result is not read in this method.
                GarmeVikLocalUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
                GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code", GarmeVikHttpParams.phoneCodeWithoutToken(GarmeVikSDKBean.currentToken, etOldPhoneNum.getText().toString()), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {

                        GarmeVikPlatformLogger.doLogger(response);
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // Stored in a field so the UI-thread runnable in the failure branch can
                        // read it.
                        errorTips = jsonObject.getString("msg");

                        if (code == 0) {
                            //发送成功
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // 60000 ms total with 1000 ms ticks; the label shows whole
                                    // seconds by integer division, e.g. 59400 ms remaining
                                    // displays 59.
                                    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                            // Disabled on each tick so the user cannot request
                                            // another code until onFinish re-enables the button.
                                            btnGetCode.setEnabled(false);
                                            btnGetCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                        }

                                        @Override
                                        public void onFinish() {

                                            btnGetCode.setEnabled(true);
                                            btnGetCode.setText("获取验证码");
                                        }
                                    }.start();
                                    Toast.makeText(sInstance, "验证码已发送", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(sInstance, errorTips, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String response) {

                    }
                });
            } else {
                Toast.makeText(sInstance, "手机号错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class backListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Reopens the phone detail screen before closing, so the user returns to where this
            // dialog was launched from.
            GarmeVikShowUi.showPhoneDetail(sInstance);
            dismiss();
        }
    }
}
