/*
 * Shows a full-screen real-name verification form that cannot be cancelled, for the last logged-in
 * account, which is displayed read-only. The user enters a name and an 18-character ID number and
 * must accept the service terms, whose link opens GarmeVikActivityAgreement. doRegist checks the
 * inputs and the saved token, then posts them. On success it rewrites the saved local user with
 * the ID data and switches to the authentication screen. Whether the form may be closed without
 * verifying depends on GarmeVikSDKBean.isForceIdcard, read at each back click.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityRealVerify extends Dialog {
    CheckBox checkBox;
    static Activity sInstance;
    /**
     * Starts true and then follows the checkbox, so doRegist blocks submission only after the user
     * has unchecked it.
     */
    private Boolean isAggrged = true;//默认同意用户协议
    private boolean mIsRealNameAuthSuccess;
    private String idCardNumber;
    private String idCardName;
    ImageView imLogo;
    int logoHeight;
    PercentRelativeLayout layout;
    EditText ETaccount;

    public GarmeVikActivityRealVerify(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The context must be an Activity; it goes into a static field, so the last dialog created
        // decides which activity every instance uses.
        sInstance = (Activity) context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_certification"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        ((Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnRegist"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRegist();
            }
        });

        checkBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_radio_button"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                isAggrged = isChecked;
            }
        });

        //服务协议点击
        TextView agreement = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_agreement"));
        SpannableStringBuilder spannable = new SpannableStringBuilder("实名认证即同意《服务条款》");
        // Offsets 7 to 13 cover the six characters of the bracketed terms title after the
        // seven-character prefix, so editing the text means recomputing both spans.
        spannable.setSpan(new agreementClickListener(), 7, 13,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FD6464")), 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan respond to taps.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        agreement.setText(spannable);

        ((ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnBack"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("XCC", "isForceIdcard =" +  GarmeVikSDKBean.isForceIdcard);
                // When verification is forced the dialog cannot be closed. Otherwise it closes,
                // first delivering the game's login callback if a saved account exists and a login
                // has completed.
                if( GarmeVikSDKBean.isForceIdcard == 1) {
                    GarmeVikPlatformHelper.showToast(sInstance, "请实名认证后继续游戏!");
                } else {
                    //如果存有本地账号且已登录，直接回调登录
                    if (!TextUtils.isEmpty(GarmeVikLocalUser.sLastLoginAccount) && GarmeVikSDKBean.isLogined) {
                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                    }
                    GarmeVikActivityRealVerify.this.dismiss();
                }
            }
        });

        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_content"));
        ETaccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_account"));
        // Made non-focusable so it only displays sLastLoginAccount and cannot be edited; doRegist
        // still rejects the form if that value is empty.
        ETaccount.setFocusable(false);
        ETaccount.setFocusableInTouchMode(false);
        ETaccount.setText(GarmeVikLocalUser.sLastLoginAccount);


        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_logo"));
        // Same one-shot logo adjustment: after the first layout the listener removes itself and
        // sets a top margin of minus half the logo height, e.g. -40 px for an 80 px logo.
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
                        lp.setMargins(0, -(logoHeight / 2), 0, 0);//调整位置
                        layout.requestLayout();//重新layout
                    }
                });
            }
        });

    }

    private class agreementClickListener extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(sInstance, GarmeVikActivityAgreement.class);
            sInstance.startActivity(intent);
        }
    }

    /**
     * Runs the checks in a fixed order (agreement, account, name, ID number, token) and stops at
     * the first failure with a toast. The name must be 2 to 6 characters and pass checkNameChese.
     * The ID number must be exactly 18 characters, so a 17-character entry is refused before any
     * request is made.
     */
    private void doRegist() {
        idCardName = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"))).getText().toString();
        idCardNumber = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd2"))).getText().toString();

        if (!isAggrged) {
            GarmeVikPlatformHelper.showToast(sInstance, "请先同意用户协议。");
            return;
        }

        if (TextUtils.isEmpty(ETaccount.getText().toString())) {
            GarmeVikPlatformHelper.showToast(sInstance, "账号不能为空");
            return;
        }

        if (idCardName.isEmpty() || idCardName.length() > 6 || !GarmeVikUtil.checkNameChese(idCardName) || idCardName.length() < 2) {
            GarmeVikPlatformHelper.showToast(sInstance, "请输入正确姓名");
            return;
        } else if (idCardNumber.isEmpty()) {
            GarmeVikPlatformHelper.showToast(sInstance, "身份证身份证号码不能为空");
            return;
        } else if (idCardNumber.length() != 18) {
            GarmeVikPlatformHelper.showToast(sInstance, "非法身份证号");
            return;
        }

        Log.d("XCC", "realVerify_token empty =" + TextUtils.isEmpty(GarmeVikLocalUser.sLastToken));

        // The saved token is sent with the request, so without one the user is asked to log in
        // again.
        if (TextUtils.isEmpty(GarmeVikLocalUser.sLastToken)) {
            GarmeVikPlatformHelper.showToast(sInstance, "请重新登录");
            return;
        }

        GarmeVikPlatformHelper.showToast(sInstance, "认证中...");
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/idcard", GarmeVikHttpParams.realIdCard(ETaccount.getText().toString(), idCardName, idCardNumber,GarmeVikLocalUser.sLastToken), new GarmeVikRequestCallback() {
            public void onSuccess(String response) {
                JSONObject json;
                try {
                    GarmeVikPlatformLogger.doLogger(response);
                    json = new JSONObject(response);
                    // Code 0 is success; otherwise the server's msg is shown and the form stays
                    // open.
                    if (json.getInt("code") == 0) {
                        mIsRealNameAuthSuccess = true;

                        //更新本地数据哟~~~
                        GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikPlatform.getInstance().mUserInfo.getUserAccount(), GarmeVikLocalUser.sLastLoginPwd,
                                GarmeVikUtil.getStringDate(), GarmeVikPlatform.getInstance().mUserInfo.getmPhoneNumber(),
                                idCardNumber, idCardName, GarmeVikPlatform.getInstance().mUserInfo.getUserToken());

                        // The authentication screen is opened with the "real_verify" tag before
                        // this dialog is dismissed.
                        GarmeVikShowUi.showAuthenticationUI(sInstance, "real_verify");
                        GarmeVikActivityRealVerify.this.dismiss();
                    } else {
                        String strError = json.getString("msg");
                        GarmeVikPlatformHelper.showToast(sInstance, strError);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks code or msg is only printed; the
                    // user gets no message and the form stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String response) {
                // Errors are only logged, leaving the user on the form after the in-progress
                // toast.
                GarmeVikPlatformLogger.doLogger(response);
            }
        });


    }
}
