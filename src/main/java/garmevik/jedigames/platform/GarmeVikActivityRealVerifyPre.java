/*
 * Shows a full-screen, non-cancelable real-name verification dialog on top of an Activity. It
 * picks one of two modes from the shared GarmeVikSDKBean state. If a stored ID-card name exists,
 * the fields show masked, read-only values and submit only goes back to the login UI. Otherwise
 * the user types a name and ID number and agrees to the terms, and submit checks the input and
 * posts it to the server. On success it writes the local user record, opens the authentication UI
 * and closes itself.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityRealVerifyPre extends Dialog {

    /**
     * Static, so it is shared by every instance, and the last constructor call overwrites it. The
     * listeners use it for resources, toasts and starting the next UI.
     */
    static Activity sInstance;
    /**
     * Starts as true, so submit passes the agreement check unless the user unticks the box.
     */
    private Boolean isAggrged = true;
    EditText etAccount;
    EditText etRealName;
    EditText etIDCardNumber;
    ImageView btnBack;
    Button btnSubmit;
    CheckBox checkBox;
    ImageView imLogo;
    PercentRelativeLayout layout;
    /**
     * Measured height of the logo, set once by the layout listener in onCreate.
     */
    int logoHeight;
    public GarmeVikActivityRealVerifyPre(Context context) {
        // The context must be an Activity, because the next line casts it and a plain Context
        // would throw ClassCastException.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout", "garmevik_dialog_certification"));
        // With MATCH_PARENT on both axes the dialog window fills the screen. Together with
        // setCancelable(false), back and outside taps cannot close it, so the only exits are the
        // two buttons.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setCancelable(false);
        checkBox = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_radio_button"));
        // A stored name of "0" or empty means entry mode. Only then does the checkbox respond, and
        // only then does toggling it update isAggrged.
        if(GarmeVikSDKBean.currentIDCardName.equals("0")||TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)){
            checkBox.setClickable(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isAggrged = b;
                }
            });
        }else {
            checkBox.setClickable(false);
        }
        TextView textView = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_agreement"));
        String agreementText = "实名认证即同意《服务条款》";
        SpannableStringBuilder spanAgreement = new SpannableStringBuilder(agreementText);
        ClickableSpan span = new agreementClickListener() ;
        // The agreement text is 13 characters long. Indices 7 to 13 (end exclusive) cover the
        // six-character bracketed title, so only that title is clickable and recoloured.
        spanAgreement.setSpan(span, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan textColor = new ForegroundColorSpan(Color.parseColor("#FD6464"));
        spanAgreement.setSpan(textColor,7,13,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());//不加这两句话的话点击span没有反应
        textView.setText(spanAgreement);
        btnBack = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_btnBack"));
        btnSubmit = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_btnRegist"));
        etAccount = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_et_account"));
        etRealName = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_editTextPwd1"));
        etIDCardNumber = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_editTextPwd2"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_prl_content"));
        etAccount.setText(GarmeVikSDKBean.currentAccount);
        // Display mode, the same test as above but inverted. It masks the stored values and makes
        // all three fields non-focusable so they cannot be edited.
        if(!GarmeVikSDKBean.currentIDCardName.equals("0")&&!TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)){
            btnSubmit.setText("确 定");
            Log.d("garmevik","idcardnam="+GarmeVikSDKBean.currentIDCardName);
            Log.d("garmevik","idcardnam="+GarmeVikSDKBean.currentIDCardName.length());
            String replace_str = "";
            // Builds length-1 stars. For a three-character name this gives "**", and replacing
            // from index 1 to the end keeps the first character, so the result is that character
            // plus "**". A one-character name builds no stars and stays unchanged.
            for(int i = 0;i<GarmeVikSDKBean.currentIDCardName.length()-1;i++){
                replace_str+="*";
            }
            Log.d("XCC","replace_name ="+replace_str);
            String newStr = new StringBuilder(GarmeVikSDKBean.currentIDCardName).replace(1,GarmeVikSDKBean.currentIDCardName.length(),replace_str).toString();
            Log.d("XCC","newStr_name ="+newStr);
            // Takes the 11 characters at indices 3 to 13. For an 18-character number, the first 3
            // and last 4 characters stay visible. A stored number shorter than 14 characters makes
            // substring throw StringIndexOutOfBoundsException. String.replace swaps every
            // occurrence of that slice for the stars.
            String replace_idcard = GarmeVikSDKBean.currentIDCardNumber.substring(3,14);
            String newStr_idcard = GarmeVikSDKBean.currentIDCardNumber.replace(replace_idcard,"***********");
            etRealName.setText(newStr);
            etIDCardNumber.setText(newStr_idcard);
            etAccount.setFocusable(false);
            etAccount.setFocusableInTouchMode(false);
            etRealName.setFocusable(false);
            etRealName.setFocusableInTouchMode(false);
            etIDCardNumber.setFocusable(false);
            etIDCardNumber.setFocusableInTouchMode(false);
        }else {
            btnSubmit.setText("提交认证");
        }
        btnSubmit.setOnClickListener(new btnSumbitListener());
        btnBack.setOnClickListener(new btnBackListener());
        imLogo = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_certification_logo"));
       // The height is only known after the first layout pass. The listener removes itself
       // straight away, so the margin is set once. A negative top margin of half the height lifts
       // the logo by half its height, for example -60 for a height of 120, and requestLayout on
       // the container applies the change.
       imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC","height ="+logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        linearParams.setMargins(0, -(logoHeight/2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });
    }
    /**
     * Hides the underline on the terms link and opens the agreement Activity from the host
     * Activity when tapped.
     */
    private class agreementClickListener extends ClickableSpan{

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);//消除文字下划线
        }

        @Override
        public void onClick(View widget) {
            Intent intent  =  new Intent(sInstance,GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }
    }
    /**
     * Reopens the security UI before closing this dialog, so the user always lands on another
     * screen.
     */
    private class btnBackListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            GarmeVikShowUi.showSecurityUI(sInstance);
            dismiss();
        }
    }
    private class btnSumbitListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Uses the same mode test as onCreate. In display mode, submit skips validation and
            // the network and just returns to the login UI.
            if(!GarmeVikSDKBean.currentIDCardName.equals("0")&&!TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)){
                GarmeVikShowUi.showLoginUI(sInstance);
                dismiss();
            }else {
                // The checks run in order and the first failure shows its toast and stops:
                // agreement, then non-empty account, then a name of 2 to 6 characters that passes
                // GarmeVikUtil.checkNameChese, then an ID number of exactly 18 characters. Only
                // input that passes all four is sent.
                if (!isAggrged) {
                    GarmeVikPlatformHelper.showToast(sInstance, "请先同意用户协议。");
                } else if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    GarmeVikPlatformHelper.showToast(sInstance, "账号不能为空");
                } else if (TextUtils.isEmpty(etRealName.getText().toString()) || !GarmeVikUtil.checkNameChese(etRealName.getText().toString()) || etRealName.getText().toString().length() > 6 || etRealName.getText().toString().length() < 2) {
                    GarmeVikPlatformHelper.showToast(sInstance, "请输入正确姓名");
                } else if (TextUtils.isEmpty(etIDCardNumber.getText().toString()) || etIDCardNumber.getText().toString().length() != 18) {
                    GarmeVikPlatformHelper.showToast(sInstance, "身份证格式错误");
                } else {
                    GarmeVikPlatformHelper.showToast(sInstance, "认证中...");
                    GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.platform.example/api/user/idcard", GarmeVikHttpParams.realIdCard(etAccount.getText().toString(), etRealName.getText().toString(), etIDCardNumber.getText().toString(), GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                GarmeVikPlatformLogger.doLogger(data);
                                JSONObject mJsonObject = new JSONObject(data);
                                // The JSON must hold both "code" and "msg". If either is missing,
                                // a JSONException is thrown and caught below, and the dialog stays
                                // open with no message. A code of 0 means success. Any other code
                                // shows msg as a toast so the user can correct the input and
                                // submit again.
                                int tempCode = mJsonObject.getInt("code");
                                String msg = mJsonObject.getString("msg");
                                if (tempCode == 0) {
                                    // Saves the record using the typed name and ID, not the masked
                                    // forms, along with the current account state. It then looks
                                    // the account up again, which refreshes the local info before
                                    // the dialog is dismissed.
                                    GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccount, GarmeVikSDKBean.currentPassword, GarmeVikUtil.getStringDate(), GarmeVikSDKBean.currentPhoneNumber, etIDCardNumber.getText().toString(), etRealName.getText().toString(), GarmeVikSDKBean.currentToken);
                                    GarmeVikShowUi.showAuthenticationUI(sInstance, "real_verify_pre");
                                    GarmeVikLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccount);
                                    dismiss();
                                } else {
                                    GarmeVikPlatformHelper.showToast(sInstance, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // doPost has already shown the error to the user.
                            GarmeVikPlatformLogger.doLogger(error);
                        }
                    });
                }
            }
        }
    }
}
