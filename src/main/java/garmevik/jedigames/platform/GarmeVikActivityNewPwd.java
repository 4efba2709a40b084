/*
 * Shows a full-screen dialog that cannot be cancelled, where a user who has passed the
 * password-recovery step types a new password twice and submits it. The account and code passed to
 * the constructor are sent along with it. The constructor stores the activity, account and code in
 * static fields, so every instance reads the values of the most recently built dialog. onCreate
 * wires the inputs and buttons. doChangePwd validates, posts, and on success rewrites the saved
 * local user and hands over to the login screen; the close button returns to the recovery screen
 * instead.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityNewPwd extends Dialog {
    EditText etPassword, etPasswordConfirm;
    /**
     * Strips spaces from whatever is typed or pasted: returning null accepts the input unchanged
     * and returning a string replaces it, so pasting "ab c" inserts "abc".
     */
    InputFilter filter = new InputFilter() { //不允许键入空格
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().contains(" ")) return source.toString().replace(" ", "");
            return null;
        }
    };
    static String currentAccount;
    private static String pCode;
    static Activity sInstance;
    int logoHeight;
    PercentRelativeLayout layout;
    ImageView imLogo;

    public GarmeVikActivityNewPwd(Context context, String account, String code) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The context must be an Activity or this cast throws; the activity is later used for
        // resource lookups, toasts and runOnUiThread.
        sInstance = (Activity) context;
        currentAccount = account;
        pCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_new_password"));
        // Filling the whole screen and disabling cancel means the dialog is left only through the
        // close button or a successful change.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        etPassword = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"));
        etPasswordConfirm = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd2"));
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置EditText是密码类型
        etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Each field gets a new one-element array, so the space filter replaces any filters the
        // layout declared rather than adding to them.
        etPassword.setFilters(new InputFilter[]{filter});
        etPasswordConfirm.setFilters(new InputFilter[]{filter});

        Button btnChange = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnChangePwd"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        btnChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doChangePwd();
            }
        });

        ((ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnClose"))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GarmeVikActivityNewPwd.this.dismiss();
                // Closing goes back to the recovery screen for the same account rather than only
                // hiding this dialog.
                GarmeVikShowUi.showFindPWDUI(sInstance, currentAccount);
            }
        });

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_new_password_logo"));
        // The logo's height is known only after the first layout pass, so the offset is computed
        // from this listener.
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the adjustment run once; otherwise each
                // relayout it triggers would shift the logo again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        // A negative top margin of half the logo height pulls it up so it
                        // straddles the box's top edge, e.g. a 120 px logo gets a -60 px margin.
                        lp.setMargins(0, -(logoHeight / 2), 0, 0);//调整位置
                        layout.requestLayout();//重新layout
                    }
                });
            }
        });
    }


    /**
     * Checks the length of the first entry and then that both entries match, stopping at the first
     * failure with a toast; only after both pass is the request posted, so "abc12" is rejected
     * before the confirmation is compared.
     */
    private void doChangePwd() {
        String strPwd1 = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd1"))).getText().toString();
        String strPwd2 = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd2"))).getText().toString();
        if (strPwd1.length() < 6) {
            GarmeVikPlatformHelper.showToast(sInstance, "密码至少需要6位");
            return;
        }
        if (!strPwd1.equals(strPwd2)) {
            GarmeVikPlatformHelper.showToast(sInstance, "两次密码不一致，请重新输入!");
            return;
        }
        GarmeVikPlatformHelper.showToast(sInstance, "修改中...");
        // The request carries the constructor's account and code with the new password; onSuccess
        // is declared to throw JSONException, so a malformed reply is not caught here.
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.example/api/user/found", GarmeVikHttpParams.foundPassword(currentAccount, strPwd1, pCode), new GarmeVikRequestCallback() {
            public void onSuccess(String response) throws JSONException {
                GarmeVikPlatformLogger.doLogger(response);
                JSONObject json = new JSONObject(response);
                // Code 0 means success; any other code shows the server's msg text and leaves the
                // dialog open for another try.
                if (json.getInt("code") == 0) {
                    //处理本地记录
                    String strNow = GarmeVikUtil.getStringDate();
                    //先将保存的读出来，因为手机号等字段需要用旧值!
                    GarmeVikLocalUser.searchLocalUserInfo(sInstance, currentAccount);
                    // The saved record is rewritten with the new password and the current time,
                    // keeping the phone, ID and token values just loaded into GarmeVikSDKBean.
                    GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, currentAccount, strPwd1, strNow,
                            GarmeVikSDKBean.currentPhoneNumber, GarmeVikSDKBean.currentIDCardNumber, GarmeVikSDKBean.currentIDCardName,
                            GarmeVikSDKBean.currentToken);
                    // Stores the changed account and new password in the shared GarmeVikSDKBean
                    // fields before the login screen is shown.
                    GarmeVikSDKBean.changeAccount = currentAccount;
                    GarmeVikSDKBean.changePassword = strPwd1;
                    GarmeVikPlatformHelper.showToast(sInstance, "密码修改成功!");
                    GarmeVikShowUi.showLoginUI(sInstance);
                    GarmeVikActivityNewPwd.this.dismiss();//如果密码修改成功则dismiss
                } else {
                    String strError = json.getString("msg");
                    GarmeVikPlatformHelper.showToast(sInstance, strError);
                }
            }

            @Override
            public void onError(String response) {
                // Errors are only logged, so the user sees nothing beyond the earlier in-progress
                // toast and the dialog stays open.
                GarmeVikPlatformLogger.doLogger(response);
            }
        });
    }
}
