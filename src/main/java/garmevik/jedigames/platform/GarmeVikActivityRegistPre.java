/*
 * Shows a full-screen, non-cancelable registration dialog that checks the account, the password
 * and an optional phone number with its SMS code, then posts them to the server. The code button
 * and the submit button each start their own HTTP POST through GarmeVikHttpRequest and handle the
 * JSON reply in a callback. When registration succeeds, the reply's token and profile fields go to
 * GarmeVikPlatform and are saved through GarmeVikLocalUser. The dialog is then replaced by the
 * bind-phone screen, the real-name screen or the game's login callback, in that order of priority.
 * The hosting Activity is kept in the static sInstance, which every handler uses for resources,
 * toasts and navigation.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityRegistPre extends Dialog {
    EditText etAccount;
    EditText etPassword;
    EditText etPhoneNumber;
    EditText etCode;
    private Button btnCode;

    CheckBox checkBox;
    /**
     * Starts true and is changed only by the checkbox listener, so doRegist reads whatever the
     * checkbox last reported.
     */
    private Boolean isAggrged = true;
    ImageView btnAnnouncement;
    /**
     * Static, so it is shared by every instance and overwritten each time a new dialog is built.
     */
    static Activity sInstance;

    public GarmeVikActivityRegistPre(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        sInstance = (Activity) context;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_register_pre"));
        // Stretches the dialog window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        Log.i("XCC", "showRegistPreUI_onCreate");
        etPhoneNumber=  (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etphone"));
        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"));
        etPassword = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Strips spaces from anything typed or pasted into the password field; see filter below.
        etPassword.setFilters(new InputFilter[]{filter});
        Button btnSubmit = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_enter"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegist();
            }
        });


        TextView tvAgreement = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
        String agreementStr = "注册即同意《服务条款》";

        SpannableStringBuilder sb = new SpannableStringBuilder(agreementStr);
        agreementClickListener agreementClickListener = new agreementClickListener();
        // Indices 5 to 11 skip the five-character prefix and cover the six bracketed title
        // characters, so only the terms title is clickable and colored.
        sb.setSpan(agreementClickListener, 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FD6464")), 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setText(sb);

        TextView tvRegister= (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_has_account"));
        // Widens the tap area of this small link, whose click switches to the login dialog and
        // closes this one.
        addDefaultScreenArea(tvRegister);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }
        });


        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Mirrors the checkbox into isAggrged so doRegist can check agreement without
                // reading the view.
                isAggrged = b;
            }
        });

        btnAnnouncement = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_announcement"));
        btnAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty announcement array shows a toast instead of opening an empty
                // announcement dialog.
                if (GarmeVikSDKBean.announcements == null || GarmeVikSDKBean.announcements.length <= 0) {
                    Toast.makeText(sInstance, "暂无公告!", Toast.LENGTH_SHORT).show();
                } else {
                    GarmeVikShowUi.showAnnouncementUI(sInstance, false, false);
                }
            }
        });


        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_etcode"));
        btnCode= (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_register_btncode"));

        btnCode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The phone number must be valid and the account non-empty before a code is
                // requested; otherwise nothing is sent.
                if (!GarmeVikUtil.isPhone(sInstance,etPhoneNumber.getText().toString())) {
                    GarmeVikPlatformHelper.showToast(sInstance, "请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    GarmeVikPlatformHelper.showToast(sInstance, "账号不能为空");
                    return;
                }
                //发送验证码
                GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/phone_code", GarmeVikHttpParams.phoneCode(3,etPhoneNumber.getText().toString(),etAccount.getText().toString(),""), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        GarmeVikPlatformLogger.doLogger(result);
                        final JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            // The response callback is not assumed to run on the UI thread, so the
                            // timer and the button updates are posted to it.
                            sInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Counts 60 seconds in one-second ticks; the button stays
                                    // disabled and shows the remaining whole seconds, e.g. 59000
                                    // ms left shows 59, until onFinish re-enables it and restores
                                    // the label.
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
                        }

                        // The server message is shown whether or not the code was sent.
                        String msg = jsonObject.optString("msg");
                        GarmeVikPlatformHelper.showToast(sInstance, msg);
                    }

                    @Override
                    public void onError(String message) {
                        // Errors are only logged; the button is never disabled on this path, so
                        // the user can retry at once.
                        GarmeVikPlatformLogger.doLogger(message);
                    }
                });
            }
        });





    }

    /**
     * Opens the agreement activity on tap and draws the span without the default underline, so
     * only the color span marks it.
     */
    private class agreementClickListener extends ClickableSpan {
        @Override
        public void onClick(View view) {
            Log.d("click", "");
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
    /**
     * Checks run in this order: agreement, non-empty account and password, each 6 to 14
     * characters, then, only when a phone is entered, a valid number and a code of at least 4
     * characters. The first failure shows a toast and returns; for example a 5-character account
     * stops at the length check.
     */
    private void doRegist() {
        if(!isAggrged) {
            GarmeVikPlatformHelper.showToast(sInstance, "请先同意用户协议。");
            return;
        }

        if (TextUtils.isEmpty(etAccount.getText().toString()) || TextUtils.isEmpty(etPassword.getText().toString())) {
            GarmeVikPlatformHelper.showToast(sInstance, "账号密码不能为空");
            return;
        }

        if (etAccount.getText().toString().length() < 6 || etAccount.getText().toString().length() > 14) {
            GarmeVikPlatformHelper.showToast(sInstance, "账号必须为6-14位");
            return;
        }

        if (etPassword.getText().toString().length() < 6 || etPassword.getText().toString().length() > 14) {
            GarmeVikPlatformHelper.showToast(sInstance, "密码必须为6-14位");
            return;
        }
        // An empty phone field skips the phone and code checks, so registration without a phone
        // goes through and empty strings are sent for both.
        if(!TextUtils.isEmpty(etPhoneNumber.getText().toString())){
            if(!GarmeVikUtil.isPhone(sInstance,etPhoneNumber.getText().toString()) ){
                GarmeVikPlatformHelper.showToast(sInstance, "请输入正确的手机号");
                return;
            }
            if (etCode.getText().toString().length() < 4 ) {
                GarmeVikPlatformHelper.showToast(sInstance,"请输入正确验证码");
                return;
            }
        }

        GarmeVikPlatformHelper.showToast(sInstance, "注册中...");

        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/register_account", GarmeVikHttpParams.registerAccount(etAccount.getText().toString(), etPassword.getText().toString(),etCode.getText().toString(),etPhoneNumber.getText().toString()), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    GarmeVikPlatformLogger.doLogger(result);
                    JSONObject data = new JSONObject(result);
                    if (data.getInt("code") == 0) {
                        // The data field is read as a string and parsed again as its own JSON
                        // object; any missing key below throws JSONException, which is caught and
                        // leaves the dialog open.
                        JSONObject jsonObject = new JSONObject(data.getString("data"));
                        String token = jsonObject.getString("token");
                        String phone = jsonObject.getString("phone");
                        String idcardNumber = jsonObject.getString("idcard_num");
                        String idcardName = jsonObject.getString("idcard_name");
                        // The platform login callback gets the parsed data before the local user
                        // is saved and before the next screen is chosen.
                        GarmeVikPlatform.getInstance().loginCallback(jsonObject);
                        String date = GarmeVikUtil.getStringDate();
                        GarmeVikSDKBean.isForceIdcard = jsonObject.getInt("is_force_idcard");
                        // Saves the typed account and password with the current date, phone, ID
                        // fields and token, using GarmeVikPlatform.sActivity rather than this
                        // dialog's activity.
                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, etAccount.getText().toString(), etPassword.getText().toString(), date, phone, idcardNumber, idcardName, token);

                        // Bind-phone takes priority over real-name verification; the game's login
                        // callback runs only when neither flag is "1".
                        if (jsonObject.getString("show_bindphone").equals("1")) {
                            GarmeVikShowUi.showBindPhoneUI(sInstance);
                        } else if (jsonObject.getString("show_idcard").equals("1")) {
                            GarmeVikShowUi.showRealVerifyUI(sInstance);
                        } else {
                            GarmeVikPlatform.getInstance().doCpLoginCallback();
                        }
                        // Reached in all three branches, after the next screen has been shown.
                        dismiss();
                    } else {
                        String msg = data.getString("msg");
                        GarmeVikPlatformHelper.showToast(sInstance, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                GarmeVikPlatformLogger.doLogger(message);
            }
        });
    }

    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning the source without spaces replaces the inserted text, and returning null
            // keeps the input unchanged; pasting "ab c" inserts "abc".
            if (source.toString().contains(" ")) return source.toString().replace(" ", "");
            return null;
        }
    };


    /**
     * Enlarges the touch area of view by 100 pixels on every side by installing a TouchDelegate on
     * its parent.
     */
    private void addDefaultScreenArea(final View view) {
        final View parent = (View) view.getParent();
        // Posted to the parent so it runs after layout, when getHitRect returns real bounds
        // instead of zeros.
        parent.post(new Runnable() {
            public void run() {
                final Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // A 40x20 hit rect at (10,10) becomes a 240x220 rect starting at (-90,-90) in
                // parent coordinates.
                bounds.top -= 100;
                bounds.bottom += 100;
                bounds.left -= 100;
                bounds.right += 100;
                final TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds a single TouchDelegate, so this replaces any delegate set earlier
                // on the same parent.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }

            }
        });
    }

}
