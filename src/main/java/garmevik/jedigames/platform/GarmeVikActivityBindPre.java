/*
 * Runs the phone-binding dialog for the account held in static GarmeVikSDKBean fields, with one
 * inner listener class for each button. The code button needs exactly 11 characters, posts to
 * phone_code, and on code 0 starts a 60-second countdown on the button. The bind button reuses the
 * number that the code button captured, needs a code of at least four characters, and posts to
 * bind_phone. On success it stores the user locally, opens the login UI, looks up the stored
 * account and dismisses. The back button opens the security UI.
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
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same layout and flow as GarmeVikActivityBindPhone, but the account, token and password come from
 * GarmeVikSDKBean. Success returns to the login screen instead of completing the login.
 */
public class GarmeVikActivityBindPre extends Dialog {

    /**
     * Static and shared by every instance; each constructor call replaces it. It must be an
     * Activity, because the constructor casts the context.
     */
    static Activity sInstance;
    private Button btnCode,btnBind;
    /**
     * These views are looked up once in onCreate and stay null until then. The listeners only read
     * them after onCreate has run.
     */
    private EditText etAccount,etPhone,etCode;
    /**
     * Written only by btnCodeListener and read by btnBindListener. See the comment in the bind
     * listener.
     */
    private String phoneNumber;
    ImageView btnBack,imLogo;
    PercentRelativeLayout layout;
    int logoHeight;



    public GarmeVikActivityBindPre(Context context) {

        // The style is resolved by name through GarmeVikRESFinder, as in
        // GarmeVikActivityBindPhone.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_bind_phone"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Not cancellable, so the only ways out are the back button, which goes to the security
        // UI, and a successful bind.
        setCancelable(false);

        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnClose"));
        btnCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnGetVerifyCode"));
        btnBind = (Button)findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBindPhone"));
        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_etaccount"));
        etPhone = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPhoneNumber"));
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextVerifyCode"));

        imLogo = (ImageView)findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_bing_phone_logo"));

        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        // This prefill is for display only. Both requests send GarmeVikSDKBean.currentAccount
        // rather than the field's text.
        etAccount.setText(GarmeVikSDKBean.currentAccount);

        // The listeners are non-static inner classes, so they can reach the dialog's fields and
        // call dismiss.
        btnBack.setOnClickListener(new btnBackListener());
        btnCode.setOnClickListener(new btnCodeListener());
        btnBind.setOnClickListener(new btnBindListener());

        // Waits for the first layout pass so the logo's measured height is known.
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so that the requestLayout below does not set
                        // the margin again on later passes.
                        imLogo.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);


                        logoHeight = imLogo.getHeight();
                        Log.d("XCC", "height =" + logoHeight);
                        sInstance.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                                // Half the height, negated, lifts the logo over the top edge. For
                                // example, a height of 90 px gives a top margin of -45.
                                params.setMargins(0, -(logoHeight / 2), 0, 0);
                                layout.requestLayout();

                            }
                        });
                    }
                });



    }



    /**
     * Captures the typed number and requests a verification code for the SDKBean account and
     * token.
     */
    private class btnCodeListener implements View.OnClickListener {
        public void onClick(View v) {

            // The number is stored before it is checked, so a rejected entry still replaces
            // phoneNumber. The bind listener's own length check rejects it again.
            phoneNumber = etPhone.getText().toString();

            // Only the length is checked. For example, "1380013800" (10 characters) is rejected,
            // while any 11 characters are accepted, even ones that are not digits.
            if (phoneNumber.length() !=11) {

                Toast.makeText(sInstance,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                return;
            }

            // Sends the same request as GarmeVikActivityBindPhone, but with the SDKBean account
            // and token.
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code",
                    GarmeVikHttpParams.phoneCode(1, phoneNumber,
                            GarmeVikSDKBean.currentAccount, GarmeVikSDKBean.currentToken)
                    , new GarmeVikRequestCallback() {

                        @Override
                        public void onSuccess(String response) throws JSONException {

                            GarmeVikPlatformLogger.doLogger(response);
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");

                            if (code == 0) {

                                // The timer is built on the UI thread so that its ticks can change
                                // the button.
                                sInstance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 60 seconds at one-second steps. The label counts down in
                                        // whole seconds, and the button stays disabled until
                                        // onFinish.
                                        CountDownTimer timer = new CountDownTimer(60000, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                btnCode.setEnabled(false);
                                                btnCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                            }

                                            @Override
                                            public void onFinish() {

                                                btnCode.setEnabled(true);
                                                btnCode.setText("获取验证码");
                                            }
                                        };
                                        timer.start();
                                    }
                                });

                                // The server's msg is shown whether the code was sent or refused.
                                String msg = jsonObject.getString("msg");
                                GarmeVikPlatformHelper.showToast(sInstance, msg);

                            } else {

                                String msg = jsonObject.getString("msg");
                                GarmeVikPlatformHelper.showToast(sInstance, msg);
                            }

                        }

                        // doPost shows the error to the user; here it is only logged.
                        @Override
                        public void onError(String response) {

                            GarmeVikPlatformLogger.doLogger(response);
                        }
        });
        }
    }

    /**
     * Checks the captured number and the typed code, then posts the bind request.
     */
    private class btnBindListener implements View.OnClickListener{

        public void onClick(View v){

            // phoneNumber is set only by tapping the code button. So null means no code was
            // requested, and edits made afterwards are not seen here. As in the code step, the
            // number must be exactly 11 characters.
            if (phoneNumber == null || phoneNumber.length() != 11){

                Toast.makeText(sInstance,"请输入正确的手机号",Toast.LENGTH_SHORT).show();

                return;
            }

            // Codes shorter than four characters are rejected here. For example, "123" fails and
            // "1234" passes.
            if (etCode.getText().toString().length()<4){

                Toast.makeText(sInstance,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
                return;
            }

            GarmeVikPlatformHelper.showToast(sInstance, "绑定中...");

            // The code is read from the field again at send time, so it matches what passed the
            // check above.
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/bind_phone",
                    GarmeVikHttpParams.bindPhone(etCode.getText().toString(), phoneNumber,
                            GarmeVikSDKBean.currentAccount, GarmeVikSDKBean.currentToken)
                    , new GarmeVikRequestCallback() {

                        @Override
                        public void onSuccess(String response) throws JSONException {

                            GarmeVikPlatformLogger.doLogger(response);
                            JSONObject jsonObject = new JSONObject(response);

                            // A missing "code" or "msg" throws JSONException before anything is
                            // stored or shown.
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            GarmeVikPlatformHelper.showToast(sInstance, msg);

                            //成功
                            if (code == 0){
                                GarmeVikPlatformHelper.showToast(sInstance, msg);

                                // The time is taken once, right after the success response, and
                                // stored as the record's login time.
                                String loginTime = GarmeVikUtil.getStringDate();
                                //同步信息到本地数据库，自动填写
                                GarmeVikLocalUser.writeLocalUser(sInstance,
                                        GarmeVikSDKBean.currentAccount,
                                        GarmeVikSDKBean.currentPassword,
                                        loginTime,
                                        phoneNumber,
                                        GarmeVikSDKBean.currentIDCardNumber,
                                        GarmeVikSDKBean.currentIDCardName,
                                        GarmeVikSDKBean.currentToken);
                                // The login UI opens first, and then the stored record for the
                                // account is looked up.
                                GarmeVikShowUi.showLoginUI(sInstance);
                                //获取本地信息
                                GarmeVikLocalUser.searchLocalUserInfo(sInstance,
                                        GarmeVikSDKBean.currentAccount);

                                // Any non-zero code leaves the dialog open with the server's
                                // message so the user can retry.
                                dismiss();

                            }else {

                                GarmeVikPlatformHelper.showToast(sInstance, msg);
                            }

                        }

                        @Override
                        public void onError(String response) {

                            // A failed request is only logged. The dialog and the button states
                            // stay as they were.
                            GarmeVikPlatformLogger.doLogger(response);
                        }
        });
        }
    }

    //返回按钮事件
    private class btnBackListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Going back leads to the security UI; it does not complete the login or move on to
            // verification.
            GarmeVikShowUi.showSecurityUI(sInstance);
            dismiss();
        }
    }
}
