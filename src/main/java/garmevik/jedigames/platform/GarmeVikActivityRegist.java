/*
 * Shows a full-screen registration dialog over a host Activity. A user can create an account from
 * an account name and password, with an optional phone number checked by a verification code, or
 * take a one-tap guest account. onCreate binds the views and wires the listeners; the code button,
 * the register button and the guest label each post to a server endpoint and handle the JSON reply
 * in a callback. A reply whose code is 0 means success: the user data goes to the platform's
 * loginCallback, the credentials are saved locally, and the dialog routes to phone binding,
 * real-name verification or the game login callback before dismissing itself. The static sInstance
 * activity, set in the constructor before onCreate runs, is shared by all of these steps.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册界面
 */

public class GarmeVikActivityRegist extends Dialog {

    /**
     * Static, so each newly built dialog replaces the previous context; every resource lookup,
     * toast, HTTP call and follow-up screen in this class goes through it.
     */
    static Activity sInstance;
    CheckBox checkBox;
    private Button btnCode;
    private EditText etPassword,
            etAccount;
    /**
     * Tapping this label starts the guest flow instead of ordinary registration.
     */
    GarmeVikAutoScaleTextView tvGuest;
    private ImageView imLogo;
    /**
     * Logo height in pixels, filled in once by the global layout listener and used to compute the
     * negative top margin.
     */
    int logoHeight;
    PercentRelativeLayout layout;
    ViewTreeObserver vto;
    /**
     * Mirrors the agreement checkbox, and doRegist refuses to submit while it is false; it starts
     * true, so registration is allowed before the box is first toggled.
     */
    private Boolean isAggrged = true;
    private EditText etPhoneNumber, etCode;

    /**
     * The context is cast to Activity, so any other kind of Context throws ClassCastException
     * here; the dialog style is looked up by resource name at run time.
     */
    public GarmeVikActivityRegist(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Layouts and view ids are resolved by name through GarmeVikRESFinder, so these names must
        // match the packaged resources exactly.
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_register"));
        // MATCH_PARENT in both directions makes the window fill the screen, and
        // setCancelable(false) ignores back presses, so only the back image or a finished flow
        // closes the dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"));
        etPassword = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        tvGuest = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_guest"));

        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGuestLogin();
            }
        });
        /**
         * 隐藏空格
         */
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The filter strips spaces as they are typed or pasted, so the password text never
        // contains one.
        etPassword.setFilters(new InputFilter[]{filter});

        etPhoneNumber = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etphone"));
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etcode"));
        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        btnCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_btncode"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));

        Button btnLogin = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_enter"));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegist();
            }
        });


        ImageView mIvBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBack"));
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the login screen before dismissing, so the host is never left without a
                // visible platform screen.
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }
        });

        TextView privacyPolicy = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
        // The two spans cover indices 5 to 11: the first five characters stay plain prompt text,
        // and the six-character bracketed title that ends the 11-character string becomes
        // clickable and coloured.
        SpannableStringBuilder style = new SpannableStringBuilder("注册即同意《服务条款》");
        style.setSpan(new agreementClickListener(), 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FD6464")), 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the title would
        // only be coloured.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setText(style);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAggrged = b;
            }
        });


        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_logo"));

        // 布局完成后将logo上移半个自身高度
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the margin is applied only
                // once; otherwise the requestLayout below would trigger it again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        // Moves the logo up by half its own height, e.g. a 120 px logo gets a top
                        // margin of -60 and overlaps the top edge of its container.
                        mlp.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });
        // Before posting, the phone number must pass GarmeVikUtil.isPhone and the account must be
        // non-empty; each failure stops with its own toast.
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GarmeVikUtil.isPhone(sInstance, etPhoneNumber.getText().toString())) {
                    GarmeVikPlatformHelper.showToast(sInstance, "请输入正确的手机号");
                    return;
                }

                if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    GarmeVikPlatformHelper.showToast(sInstance, "账号不能为空");
                    return;
                }
                // The argument 3 and the trailing empty string are passed unchanged to
                // GarmeVikHttpParams.phoneCode, which decides their meaning.
                GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(3, etPhoneNumber.getText().toString(), etAccount.getText().toString(), ""), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String data) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(data);
                        JSONObject jsonObject = new JSONObject(data);
                        // getInt throws JSONException when "code" is missing, and onSuccess
                        // declares that exception rather than catching it.
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // The timer is built inside runOnUiThread because it changes the
                            // button; this code does not assume the callback already runs on the
                            // UI thread.
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs for 60 seconds in one-second ticks. Each tick disables
                                    // the button and shows the whole seconds left, e.g. 42,700 ms
                                    // shows 42 by integer division. onFinish re-enables the button
                                    // and restores its label.
                                    new CountDownTimer(60 * 1000, 1000) {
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
                                    }.start();
//                                获取验证码成功
                                }
                            });

                        }
                        // The server's msg is toasted whether or not code was 0, so both outcomes
                        // give feedback.
                        String msg = jsonObject.optString("msg");
                        GarmeVikPlatformHelper.showToast(sInstance, msg);
                    }

                    @Override
                    public void onError(String error) {
                        GarmeVikPlatformLogger.doLogger(error);
//获取验证码失败
                    }
                });
            }
        });


    }

    /**
     * Returning null tells Android to keep the inserted text as it is, while returning a string
     * replaces it; pasting "ab cd" inserts "abcd".
     */
    InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dStart, int dEnd) {
            if (charSequence.toString().contains(" ")) { // 不能输入空格
                return charSequence.toString().replace(" ", "");
            }
            return null;
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: agreement, empty
     * fields, account length, password length, then the optional phone and code.
     */
    private void doRegist() {
        Log.d("XCC", "etPassword length =" + etPassword.getText().toString().length());
        if (!isAggrged) {
            GarmeVikPlatformHelper.showToast(sInstance, "请先同意用户协议。");
            return;
        }
        if (TextUtils.isEmpty(etAccount.getText().toString()) || TextUtils.isEmpty(etPassword.getText().toString())) {
            GarmeVikPlatformHelper.showToast(sInstance, "账号密码不能为空");
            return;
        }

        // Length counts Java chars, and both bounds are inclusive: 6 and 14 pass, while 5 and 15
        // fail. The password check below follows the same rule.
        if (etAccount.getText().toString().length() < 6 || etAccount.getText().toString().length() > 14) {
            GarmeVikPlatformHelper.showToast(sInstance, "账号必须为6-14位");
            return;
        }

        if (etPassword.getText().toString().length() < 6 || etPassword.getText().toString().length() > 14) {
            GarmeVikPlatformHelper.showToast(sInstance, "密码必须为6-14位");
            return;
        }


        // The phone number is optional. Only when one is entered must it be valid and must the
        // code be at least 4 characters long; with no phone, the code field is still sent as it
        // stands.
        if (!TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
            if (!GarmeVikUtil.isPhone(sInstance, etPhoneNumber.getText().toString())) {
                GarmeVikPlatformHelper.showToast(sInstance, "请输入正确的手机号");
                return;
            }
            if (etCode.getText().toString().length() < 4) {
                GarmeVikPlatformHelper.showToast(sInstance, "请输入正确验证码");
                return;
            }
        }

        // Posts the account, password, code and phone. The reply's "data" field is itself a JSON
        // string and is parsed a second time below.
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/register_account", GarmeVikHttpParams.registerAccount(etAccount.getText().toString(), etPassword.getText().toString(), etCode.getText().toString(), etPhoneNumber.getText().toString()), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    GarmeVikPlatformLogger.doLogger(data);
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // If token, phone, the id-card fields, is_force_idcard or show_bindphone
                        // is missing, a JSONException is thrown and caught below, which skips the
                        // save, the routing and dismiss.
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                        String uid = jsonData.getString("token");
                        String phone = jsonData.getString("phone");
                        String idcard_num = jsonData.getString("idcard_num");
                        String idcard_name = jsonData.getString("idcard_name");

                        // loginCallback receives the server data before the local save and before
                        // any routing.
                        GarmeVikPlatform.getInstance().loginCallback(jsonData);
//                        保存账户和密码
                        String date = GarmeVikUtil.getStringDate();

                        // The force-id-card flag goes into a static field on GarmeVikSDKBean; both
                        // the register and guest flows write it.
                        GarmeVikSDKBean.isForceIdcard = jsonData.getInt("is_force_idcard");
                        // Saves the typed account and password, the current date string, the
                        // phone, the id-card fields and the server token, so the stored
                        // credentials are the ones the user entered.
                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, etAccount.getText().toString(), etPassword.getText().toString(), date, phone, idcard_num, idcard_name, uid);
                        // Phone binding comes first: when show_bindphone is "1", show_idcard is
                        // not checked here. Otherwise show_idcard "1" opens verification, and any
                        // other value completes login through doCpLoginCallback.
                        boolean ischeckPhone = jsonData.getString("show_bindphone").equals("1") ? true : false;
                        if (ischeckPhone) {
                            GarmeVikShowUi.showBindPhoneUI(sInstance);
                        } else {
                            boolean isCheckReal = jsonData.getString("show_idcard").equals("1") ? true : false;
                            if (isCheckReal) {


                                GarmeVikShowUi.showRealVerifyUI(sInstance);

                            } else {
                                GarmeVikPlatform.getInstance().doCpLoginCallback();
                            }
                        }


                        // Closes the dialog after whichever follow-up screen or callback was
                        // chosen.
                        dismiss();

                    } else {
                        // A non-zero code shows the server's msg; a transport error is only
                        // logged, with no toast.
                        String msg = jsonObject.getString("msg");
                        GarmeVikPlatformHelper.showToast(sInstance, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                GarmeVikPlatformLogger.doLogger(error);
            }
        });


    }


    /**
     * 游客登陆
     */
    private void doGuestLogin() {
        // Guest registration needs the device uuid held in GarmeVikSDKBean; a null or empty uuid
        // stops the flow before any request is made.
        if (GarmeVikSDKBean.uuid == null || GarmeVikSDKBean.uuid.isEmpty()) {
            GarmeVikPlatformHelper.showToast(sInstance, "无读取手机信息权限，无法一键登录，请打开此权限后重试。");
            return;
        }
        // Gives immediate feedback, since the guest request takes no input that could fail
        // locally.
        GarmeVikPlatformHelper.showToast(sInstance, "登录中...");
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/register_guest", GarmeVikHttpParams.guestRegister(), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    GarmeVikPlatformLogger.doLogger(data);
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    GarmeVikPlatformLogger.doLogger("游客登录获取到的cod =" + code);
                    if (code == 0) {
                        final JSONObject visitorInfo = new JSONObject(jsonObject.getString("data"));
                        GarmeVikPlatform.getInstance().loginCallback(visitorInfo);
                        final String strAccount = visitorInfo.getString("account");
                        final String strPwd = visitorInfo.getString("password");
                        final String uidName = visitorInfo.getString("token");
                        final String userPhone = visitorInfo.getString("phone");
                        // An empty id-card number or name is stored locally as "0" instead of an
                        // empty string; the register flow stores these fields unchanged.
                        final String userReal = TextUtils.isEmpty(visitorInfo.getString("idcard_num")) ? "0" : visitorInfo.getString("idcard_num");
                        final String userRealName = TextUtils.isEmpty(visitorInfo.getString("idcard_name")) ? "0" : visitorInfo.getString("idcard_name");
                        visitorInfo.getString("show_idcard");
                        GarmeVikSDKBean.isForceIdcard = visitorInfo.getInt("is_force_idcard");

                        // The phone used for routing is read from the platform's user info after
                        // loginCallback(visitorInfo) has run, not from visitorInfo's own phone
                        // field.
                        final String phone = GarmeVikPlatform.getInstance().mUserInfo.getUserPhone();

                        final String isIdcardVerify = visitorInfo.getString("is_idcard");
//                        保存账户和密码
                        String date = GarmeVikUtil.getStringDate();

                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, strAccount, strPwd, date, userPhone, userReal, userRealName, uidName);
                        sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The generated guest account and password are shown in
                                // GarmeVikDialogAcc; routing and dismissal happen only when that
                                // dialog calls close.
                                new GarmeVikDialogAcc(sInstance, strAccount, strPwd, new GarmeVikDialogAcc.closeCallback() {
                                    @Override
                                    public void close() {
                                        try {

                                            // With a phone of at least 11 characters, binding is
                                            // skipped: show_idcard "1" together with is_idcard "0"
                                            // opens verification, and anything else completes
                                            // login. With a null or shorter phone, show_bindphone
                                            // "1" opens binding first, and the same id-card rule
                                            // applies otherwise.
                                            if (phone != null && phone.length() >= 11) {
                                                String isCheckReal = visitorInfo.getString("show_idcard");
                                                if (isCheckReal.equals("1")) {
                                                    if ("0".equals(isIdcardVerify)) {
                                                        GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                        dismiss();
                                                    } else {
                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                        dismiss();
                                                    }
                                                } else {
                                                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                    dismiss();
                                                }
                                            } else {
                                                String ischeckPhone = visitorInfo.getString("show_bindphone");
                                                if (ischeckPhone.equals("1")) {
                                                    // Binding takes precedence over real-name
                                                    // verification when the guest has no usable phone.
                                                    doBindPhoneActivity();
                                                } else {
                                                    String show_idcard = visitorInfo.getString("show_idcard");
                                                    if (show_idcard.equals("1")) {
                                                        if ("0".equals(isIdcardVerify)) {
                                                            GarmeVikShowUi.showRealVerifyUI(sInstance);
                                                            dismiss();
                                                        } else {
                                                            dismiss();
                                                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                        }
                                                    } else {
                                                        dismiss();
                                                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                                                    }

                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }).showDialog();
                            }
                        });
                    } else {
                        String msg = jsonObject.getString("msg");

                        GarmeVikPlatformHelper.showToast(sInstance, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                GarmeVikPlatformLogger.doLogger(error);
            }
        });
    }

    private void doBindPhoneActivity() {
        // Shows the binding screen first and then closes this dialog, the same order the back
        // button uses.
        GarmeVikShowUi.showBindPhoneUI(sInstance);
        dismiss();

    }

    /**
     * The clickable part of the agreement text; it starts the agreement activity from the host
     * activity.
     */
    private class agreementClickListener extends ClickableSpan {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Turns off the default link underline, so the colour span is the only visual cue.
            ds.setUnderlineText(false);
        }
    }


}
