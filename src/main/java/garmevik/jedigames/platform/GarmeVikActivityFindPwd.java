/*
 * A full-screen, non-cancelable dialog recovers a forgotten password. The user enters a game
 * account, asks for an SMS code to be sent to the phone bound to that account, then submits a
 * 4-character code. If the server accepts it, the dialog closes and opens the new-password screen
 * with that account and code. The account is prefilled from the constructor argument, or otherwise
 * from the last login account. A countdown timer is built on each code request, but it is started
 * only when the server reports success.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GarmeVikActivityFindPwd
 * @Description: 找回密码
 */
public class GarmeVikActivityFindPwd extends Dialog {

    private Button btnSubmit;
    /**
     * Overwritten by every constructor call; all resource lookups, toasts and thread posting go
     * through the latest activity.
     */
    static Activity sInstance = null;

    PercentRelativeLayout layout;
    ImageView imLogo;
    int logoHeight;
    /**
     * Account supplied by the caller; an empty or null value makes onCreate fall back to the last
     * login account.
     */
    String fgAccount="";

    public GarmeVikActivityFindPwd(Context context, String account) {

        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));

        sInstance = (Activity) context;
        fgAccount=account;
    }

    private EditText etAcc, etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_forget_password"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancel disabled, leaving the dialog goes through the back view, which reopens the
        // login UI first.
        setCancelable(false);

        jd_btnGetVerifyCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_btncode"));
        jd_btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetVerifyCode();
            }
        });
        ImageView imageback = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_back"));
        imageback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }
        });

        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        btnSubmit = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_btn"));
        btnSubmit.setOnClickListener(new btnSubmitListener());

        etAcc = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_etaccount"));
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_etcode"));
        // TextUtils.isEmpty covers both null and "", so either case uses sLastLoginAccount.
        if (TextUtils.isEmpty(fgAccount)) {
            etAcc.setText(GarmeVikLocalUser.sLastLoginAccount);
        } else {
            etAcc.setText(fgAccount);
        }
        // When an account is already present, focus skips to the code field so the user can type
        // the code directly.
        if (!TextUtils.isEmpty(etAcc.getText().toString())) {
            etAcc.clearFocus();
            etCode.requestFocus();
        } else {
            etAcc.requestFocus();
        }

        TextView textView = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_customer_service"));
        // Shows the customer-service contact held in GarmeVikSDKBean.kefuQQ.
        textView.setText(GarmeVikSDKBean.kefuQQ);

        String tips = "提示：点击<font color='#3399ff'>“获取验证码”</font>，系统将发送验证码至您所绑定的手机，用于找回您的密码。未绑定手机号的用户请与客服取得联系。";

        TextView text = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_tips"));
        // Html.fromHtml turns the font tag into a colored span, so only the quoted button name is
        // highlighted.
        text.setText(Html.fromHtml(tips));

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password_logo"));
        // Same one-shot layout callback as the other dialogs: once the logo is measured, its top
        // margin becomes minus half its height.
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);

                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        lp.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }

                    ;
                });
            }
        });
    }

    private Button jd_btnGetVerifyCode;
    /**
     * Kept as a field so the response callback's runnable can start the timer built in
     * doGetVerifyCode.
     */
    CountDownTimer downTimer;

    private void doGetVerifyCode() {

        String account = etAcc.getText().toString();
        // Only an empty account is rejected; nothing else about its format is checked before the
        // request.
        if (account.length() == 0)
        {
            GarmeVikPlatformHelper.showToast(sInstance, "请输入游戏账号!");
            return;
        }
        // A new timer is built on each tap that passes the account check; the button stays enabled
        // until the server confirms and the timer starts.
        downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                jd_btnGetVerifyCode.setEnabled(false);
                jd_btnGetVerifyCode.setText("已发送（" + l / 1000 + ")");
            }

            @Override
            public void onFinish() {

                jd_btnGetVerifyCode.setEnabled(true);
                jd_btnGetVerifyCode.setText("获取验证码");
            }
        };
        // Only the account is passed with real content; the other phoneCode arguments are the
        // literal 2 and empty strings.
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(2, "", account, ""), new GarmeVikRequestCallback() {

            @Override
            public void onSuccess(String response) throws JSONException {

                GarmeVikPlatformLogger.doLogger(response);
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 0) {

                    //发送验证码成功
                    sInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Started on the UI thread so its Handler uses the main looper and its
                            // button updates run on the view thread.
                            downTimer.start();
                        }
                    });
                }
                // The server message is shown whether or not the code was sent, so the user sees
                // success or failure text.
                String tips = jsonObject.getString("msg");
                GarmeVikShowUi.showTips(sInstance, tips);
            }

            @Override
            public void onError(String response) {

                GarmeVikPlatformLogger.doLogger(response);
            }
        });
    }

    private class btnSubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Exactly 4 characters are required, so "123" or "12345" is rejected before the
            // account is checked.
            if (etCode.getText().toString().length() != 4) {
                GarmeVikPlatformHelper.showToast(sInstance, "请输入正确的验证码");
                return;
            }
            if (TextUtils.isEmpty(etAcc.getText().toString())) {
                GarmeVikPlatformHelper.showToast(sInstance, "请输入游戏账号");
                return;
            }   //找回密码流程：发送手机验证码-填写验证码-跳转设置密码
            GarmeVikPlatformHelper.showToast(sInstance, "提交中...");
            // Sends the account, an empty second argument and the code; no new password is sent at
            // this step.
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/found", GarmeVikHttpParams.foundPassword(etAcc.getText().toString(), "", etCode.getText().toString()), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String response) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(response);

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        //设置新密码
                        dismiss();
                        GarmeVikShowUi.showNewPWDUI(sInstance, etAcc.getText().toString(), etCode.getText().toString());
                    } else {
                        String tips = jsonObject.getString("msg");
                        GarmeVikPlatformHelper.showToast(sInstance, tips);
                    }
                }

                @Override
                public void onError(String response) {

                    // Transport errors are only logged; the user gets no toast on this path.
                    GarmeVikPlatformLogger.doLogger(response);
                }
            });
        }
    }
}
