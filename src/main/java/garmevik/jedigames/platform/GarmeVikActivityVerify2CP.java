/*
 * Shows the real-name verification form for the current account and reports the result through
 * GarmeVikCerficationCallback. onCreate builds the agreement link, fills or masks the fields
 * according to the mode, and positions the logo after layout; btnSumbitListener either returns the
 * stored identity or validates the form and posts it. On server code 0, the callback gets the
 * entered number and name, the local user record is rewritten with them, the account's saved
 * record is looked up again and the dialog closes. The account, phone, password and token come
 * from GarmeVikSDKBean's static fields, and the callback always receives the ID number first and
 * the name second.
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

/**
 * Real-name verification dialog with two modes, chosen by currentIDCardName. A non-empty value
 * other than "0" means already verified: the fields show masked, read-only data and the button
 * hands the stored data to the callback and closes. Otherwise the form is editable and is submitted.
 */
public class GarmeVikActivityVerify2CP extends Dialog {

    /**
     * Static, so every instance shares the activity passed to the most recent constructor call.
     */
    static Activity sInstance;
    Button btnSubmit;
    EditText etAccount, etRealName, etIDCardNumber;
    ImageView btnBack, imLogo;
    CheckBox checkBox;
    PercentRelativeLayout layout;
    /**
     * Receives the ID number and name; it is called only on the verified path or after a code 0
     * response, and never after a failed request or a rejected form.
     */
    GarmeVikCerficationCallback cerficationCallback;
    int logoHeight;
    /**
     * Starts as true, so the agreement counts as accepted until the user unticks the box; only the
     * unverified mode attaches the listener that changes it.
     */
    private Boolean isAggrged = true;

    public GarmeVikActivityVerify2CP(Context context, GarmeVikCerficationCallback cerficationCallback) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        this.cerficationCallback = cerficationCallback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_certification"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // 点击屏幕不消失
        setCancelable(false);
        checkBox = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        // Verified mode means a non-empty name other than "0"; the same test is repeated below and
        // in the submit listener, so all three must stay in sync.
        if (!GarmeVikSDKBean.currentIDCardName.equals("0") && !TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)) {
            // The box cannot be toggled when verified, which leaves isAggrged at true.
            checkBox.setClickable(false);
        } else {
            checkBox.setClickable(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isAggrged = isChecked;
                }
            });

        }
        TextView textView = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("实名认证即同意《服务条款》");
        // Indices 7 to 13 (end exclusive) cover the bracketed title 《服务条款》, the last six of the 13
        // characters; the click span and the red colour span share that range.
        spannableStringBuilder.setSpan(new agreementClickListener(), 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FD6464")), 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the span is drawn but
        // never fires.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);

        btnBack = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBack"));
        // The back button is hidden, and with setCancelable(false) above, the dialog can be left
        // only through the submit button.
        btnBack.setVisibility(View.INVISIBLE);
        btnSubmit = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnRegist"));
        etAccount = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_account"));
        etRealName = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        etIDCardNumber = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd2"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_content"));
        etAccount.setText(GarmeVikSDKBean.currentAccount);

        if (!GarmeVikSDKBean.currentIDCardName.equals("0") && !TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)) {
            btnSubmit.setText("确 定");
            Log.d("garmevik", "idcardnam=" + GarmeVikSDKBean.currentIDCardName);
            Log.d("garmevik", "idcardnam=" + GarmeVikSDKBean.currentIDCardName.length());
            String replace_name = "";

            // Builds n-1 asterisks for a name of n characters.
            for (int x = 0; x < GarmeVikSDKBean.currentIDCardName.length() - 1; x++) {
                replace_name = replace_name + "*";
            }
            Log.d("XCC", "replace_name =" + replace_name);
            // Keeps the first character and replaces the rest, so "张三丰" becomes "张**"; a
            // one-character name stays unchanged because the replacement is empty.
            String newStr_name = new StringBuilder(GarmeVikSDKBean.currentIDCardName).replace(1, GarmeVikSDKBean.currentIDCardName.length(), replace_name).toString();
            Log.d("XCC", "newStr_name =" + newStr_name);

            // Takes characters 3 to 13 (11 characters) of the ID number, so the number needs at
            // least 14 characters or substring throws; for an 18-character number, the first 3 and
            // last 4 stay visible.
            String str = GarmeVikSDKBean.currentIDCardNumber.substring(3, 14);
            // String.replace swaps every occurrence of that 11-character slice for 11 asterisks,
            // not only the one starting at index 3.
            String idCardNo_pre_sub_suf = GarmeVikSDKBean.currentIDCardNumber.replace(str, "***********");

            etRealName.setText(newStr_name);
            etIDCardNumber.setText(idCardNo_pre_sub_suf);
            // Both focus flags are cleared so the fields cannot be edited by touch or keyboard,
            // which makes them read-only without disabling them.
            etAccount.setFocusable(false);
            etAccount.setFocusableInTouchMode(false);
            etRealName.setFocusable(false);
            etRealName.setFocusableInTouchMode(false);
            etIDCardNumber.setFocusable(false);
            etIDCardNumber.setFocusableInTouchMode(false);

        } else {
            btnSubmit.setText("提交认证");
        }

        btnSubmit.setOnClickListener(new btnSumbitListener());


        //监听logo大小
        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_logo"));
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the handler runs only once; the requestLayout below would
                // otherwise trigger it again on every layout pass.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);

                sInstance.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();// Layout Params//这里注意获得的是父窗体的布局
                                // Moves the logo up by half its measured height; for example, a
                                // height of 200 px gives a top margin of -100.
                                marginLayoutParams.setMargins(0, -(logoHeight / 2), 0, 0);
                                // The margin was changed on the existing params object, so the
                                // container must be laid out again to apply it.
                                layout.requestLayout();
                            }
                        }
                );

            }
        });

    }

    private class btnBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            GarmeVikShowUi.showSecurityUI(sInstance);
            dismiss();
        }
    }

    private class btnSumbitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Already verified: the stored number and name go to the callback, nothing is sent.
            if (!GarmeVikSDKBean.currentIDCardName.equals("0") && !TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardName)) {
                cerficationCallback.resutl(GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName);
                dismiss();
            } else {
                // The agreement check comes first, so an unticked box is reported even when the
                // fields are also empty.
                if (!isAggrged) {
                    GarmeVikPlatformHelper.showToast(sInstance, "请先同意用户协议。");
                } else {
                    if (TextUtils.isEmpty(etAccount.getText().toString())) {
                        GarmeVikPlatformHelper.showToast(sInstance, "账号不能为空");
                    } else if (TextUtils.isEmpty(etRealName.getText().toString()) || !GarmeVikUtil.checkNameChese(etRealName.getText().toString()) || etRealName.getText().toString().length() > 6 || etRealName.getText().toString().length() < 2) {
                        GarmeVikPlatformHelper.showToast(sInstance, "请输入正确姓名");
                    } else if (TextUtils.isEmpty(etIDCardNumber.getText().toString()) || etIDCardNumber.getText().toString().length() != 18) {
                        GarmeVikPlatformHelper.showToast(sInstance, "身份证格式错误");
                    } else {
                        GarmeVikPlatformHelper.showToast(sInstance, "认证中...");
                        // Sends the typed account, name and ID number together with the stored
                        // token.
                        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.gameplatform.example/api/user/idcard", GarmeVikHttpParams.realIdCard(etAccount.getText().toString(), etRealName.getText().toString(), etIDCardNumber.getText().toString(), GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    GarmeVikPlatformLogger.doLogger(response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        GarmeVikPlatformHelper.showToast(sInstance, "认证成功!");
                                        // The values are read from the fields again when the
                                        // response arrives, not when the request was sent.
                                        cerficationCallback.resutl(etIDCardNumber.getText().toString(), etRealName.getText().toString());
                                        // The rewritten record keeps the current phone number
                                        // together with the new ID data, whereas the unbind dialog
                                        // writes "0" in that position.
                                        GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccount, GarmeVikSDKBean.currentPassword, GarmeVikUtil.getStringDate(), GarmeVikSDKBean.currentPhoneNumber,
                                                etIDCardNumber.getText().toString(), etRealName.getText().toString(), GarmeVikSDKBean.currentToken);
                                        // Looks up the saved record for the account again, right
                                        // after it is written.
                                        GarmeVikLocalUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.currentAccount);
                                        dismiss();
                                    } else {
                                        // For a non-zero code, the server's message is shown and
                                        // the dialog stays open for another try.
                                        GarmeVikPlatformHelper.showToast(sInstance, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(String response) {
                                GarmeVikPlatformLogger.doLogger(response);
                            }
                        });
                    }
                }
            }
        }
    }


    private class agreementClickListener extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Opens GarmeVikActivityAgreement from the host activity; this dialog is not
            // dismissed.
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Turns off the default link underline, so only the red colour marks the clickable
            // title.
            ds.setUnderlineText(false);
        }
    }
}
