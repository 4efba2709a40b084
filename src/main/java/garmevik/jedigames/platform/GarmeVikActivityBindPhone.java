/*
 * Shows a full-screen dialog that cannot be cancelled, in which the user signed in through
 * GarmeVikPlatform's mUserInfo asks for an SMS code and then binds a phone number. The code
 * request checks the number with GarmeVikUtil.isPhone and posts to phone_code. On code 0 it starts
 * a 60-second countdown that keeps the code button disabled. The bind request posts the code and
 * number to bind_phone. After a successful bind, and also when the close button is tapped, the
 * same test sends the user to real-name verification (isIdcard "0" and showIdcard "1") or to
 * doCpLoginCallback, and then the dialog dismisses.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that binds a phone number to the account in GarmeVikPlatform's mUserInfo. On
 * success it continues to real-name verification or to the game's login callback.
 */
public class GarmeVikActivityBindPhone extends Dialog {

    /**
     * Static, so all instances share it, and each constructor call overwrites it with the newest
     * context. It is used for resource lookups, toasts and runOnUiThread.
     */
    static Activity sInstance;
    private Button jd_btnGetVerifyCode;
    private String phoneNumber;
    PercentRelativeLayout layout;
    ImageView imLogo;
    /**
     * Measured height of the logo after its first layout pass; it is used to work out the logo's
     * negative top margin.
     */
    int logoHeight;

    public GarmeVikActivityBindPhone(Context context) {

        // The dialog style is looked up by name at runtime through GarmeVikRESFinder. The cast
        // below throws ClassCastException unless the context is an Activity.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_bind_phone"));
        // MATCH_PARENT in both directions makes the window fill the screen, whatever default size
        // the style gives.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back and outside touches do nothing, so the dialog can only close through the close
        // button or a successful bind, and both of these route onward.
        setCancelable(false);

        ImageView btnClose = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnClose"));

        EditText mEtAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_etaccount"));
        // Prefills the account from mUserInfo. Both requests send mUserInfo's account rather than
        // this field's text, so editing the field has no effect on what gets bound.
        mEtAccount.setText(GarmeVikPlatform.getInstance().mUserInfo.getUserAccount());

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The constant is on the left of each equals, so a null isIdcard or showIdcard
                // falls through to the login callback instead of throwing.
                if ("0".equals(GarmeVikPlatform.getInstance().mUserInfo.getIsIdcard()) &&
                        "1".equals(GarmeVikPlatform.getInstance().mUserInfo.getShowIdcard())) {

                    GarmeVikShowUi.showRealVerifyUI(sInstance);
                } else {
                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                }

                // Dismisses only after the next screen or the login callback has been started.
                dismiss();
            }
        });

        Button btnRegister = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBindPhone"));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doBindPhone();
            }
        });

        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        jd_btnGetVerifyCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnGetVerifyCode"));
        jd_btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                doGetVerifyCode();

            }
        });

        imLogo = (ImageView)findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_logo"));
        // The logo has no height until it has been laid out, so the margin is set from a global
        // layout callback and not directly in onCreate.
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener on its first call means the margin is applied
                        // once, and the requestLayout below does not fire this callback again.
                        imLogo.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);


                        logoHeight = imLogo.getHeight();
                        Log.d("XCC", "height =" + logoHeight);
                        sInstance.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                                // A negative top margin of half the logo's height pulls the logo
                                // up so it hangs over the top edge. For example, a height of 120
                                // px gives a top margin of -60.
                                params.setMargins(0, -(logoHeight / 2), 0, 0);
                                // The parent is asked to lay out again so the changed margin takes
                                // effect.
                                layout.requestLayout();

                            }
                        });
                    }
                });

    }

    /**
     * Reads the phone field, checks it, and asks the server to send a code. The countdown starts
     * only after the server replies with code 0.
     */
    private void doGetVerifyCode() {

        EditText etPhone = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPhoneNumber"));
        // Stored in the field before validation. doBindPhone reads the field again itself, so this
        // value is not what gets bound.
        phoneNumber = etPhone.getText().toString();

        // No request is sent unless GarmeVikUtil.isPhone accepts the number.
        if (!GarmeVikUtil.isPhone(sInstance, phoneNumber)) {

            GarmeVikPlatformHelper.showToast(sInstance, "请输入正确的手机号");
            return;
        }

        // The request carries the number plus the account and token from mUserInfo.
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code",
                GarmeVikHttpParams.phoneCode(1, phoneNumber,
                        GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(), GarmeVikPlatform.getInstance().mUserInfo.getUserToken())
                , new GarmeVikRequestCallback() {

                    @Override
                    public void onSuccess(String response) throws JSONException {

                        GarmeVikPlatformLogger.doLogger(response);
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when "code" is missing or not numeric. That
                        // is why onSuccess declares it.
                        int code = jsonObject.getInt("code");

                        if (code == 0) {

                            // CountDownTimer delivers its ticks on the Looper of the thread that
                            // created it. Posting here creates it on the UI thread, where the
                            // button can be changed.
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 60000 ms in total with a 1000 ms interval. Each tick shows
                                    // the whole seconds left; for example, 59000 ms left shows 59.
                                    // The button is disabled inside onTick, so it becomes disabled
                                    // from the first tick on.
                                    CountDownTimer timer = new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            jd_btnGetVerifyCode.setEnabled(false);
                                            jd_btnGetVerifyCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                        }

                                        @Override
                                        public void onFinish() {

                                            // When the countdown ends, the button is enabled again
                                            // and its original label comes back so the user can
                                            // ask for another code.
                                            jd_btnGetVerifyCode.setEnabled(true);
                                            jd_btnGetVerifyCode.setText("获取验证码");
                                        }
                                    };
                                    timer.start();
                                }
                            });

                            // The server's msg is shown both when the code is sent and when it is
                            // refused.
                            String msg = jsonObject.getString("msg");
                            GarmeVikPlatformHelper.showToast(sInstance, msg);

                        } else {

                            String msg = jsonObject.getString("msg");
                            GarmeVikPlatformHelper.showToast(sInstance, msg);
                        }

                    }

                    // doPost shows the error; here it is only logged and the button stays enabled.
                    @Override
                    public void onError(String response) {

                        GarmeVikPlatformLogger.doLogger(response);
                    }
                });
    }

    /**
     * Reads the phone number and code fresh from their fields. Only the code is checked locally,
     * so the server decides whether the number is valid.
     */
    private void doBindPhone() {
        EditText etPhone = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPhoneNumber"));
        phoneNumber = etPhone.getText().toString();

        EditText et_code = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextVerifyCode"));
        String verifyCode = et_code.getText().toString();


        // Any code shorter than four characters is rejected with no request sent. For example,
        // "123" stops here and "1234" goes on.
        if (verifyCode.length() < 4) {

            GarmeVikPlatformHelper.showToast(sInstance, "请输入正确的验证码");
            return;
        }

        // The progress toast shows before the post, because the result arrives later in the
        // callback.
        GarmeVikPlatformHelper.showToast(sInstance, "绑定中...");

        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/bind_phone",
                GarmeVikHttpParams.bindPhone(verifyCode, phoneNumber,
                        GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(), GarmeVikPlatform.getInstance().mUserInfo.getUserToken())
                , new GarmeVikRequestCallback() {

                    @Override
                    public void onSuccess(String response) throws JSONException {

                        GarmeVikPlatformLogger.doLogger(response);
                        JSONObject jsonObject = new JSONObject(response);

                        int code = jsonObject.getInt("code");
                        // "msg" is read before the code is checked, so a response without msg
                        // throws even when code is 0.
                        String msg = jsonObject.getString("msg");
                        GarmeVikPlatformHelper.showToast(sInstance, msg);
                        if (code == 0) {
                            //同步信息到本地数据库，自动填写
                            GarmeVikLocalUser.writeLocalUser(sInstance,
                                    GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(),
                                    GarmeVikLocalUser.sLastLoginPwd,
                                    GarmeVikUtil.getStringDate(),
                                    phoneNumber,
                                    GarmeVikPlatform.getInstance().mUserInfo.getmIDCardNumber(),
                                    GarmeVikPlatform.getInstance().mUserInfo.getmIDCardName(),
                                    GarmeVikPlatform.getInstance().mUserInfo.getUserToken());

                             //成功
                            if ("0".equals(GarmeVikPlatform.getInstance().mUserInfo.getIsIdcard())
                                    &&"1".equals(GarmeVikPlatform.getInstance().mUserInfo.getShowIdcard()))
                            {
                                // The same routing test as the close button, so binding and
                                // closing lead to the same next screen.
                                GarmeVikShowUi.showRealVerifyUI(sInstance);
                            } else {

                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                            }

                            // The dialog stays open on any non-zero code so the user can correct
                            // the input and try again.
                            dismiss();

                        } else {

                            GarmeVikPlatformHelper.showToast(sInstance, msg);
                        }

                    }

                    @Override
                    public void onError(String response) {

                        // A failed request is only logged. The dialog stays open and the user can
                        // tap bind again.
                        GarmeVikPlatformLogger.doLogger(response);
                    }
        });

    }

}
