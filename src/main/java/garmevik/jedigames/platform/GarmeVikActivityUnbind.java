/*
 * Dialog that unbinds the phone number from the current account. onCreate inflates the layout by
 * resource name, prefills the account from GarmeVikSDKBean and attaches three click listeners: one
 * requests a verification code and locks its button for a 60-second countdown, one posts the
 * entered code with the stored phone number and token, and one returns to the phone detail screen.
 * A successful unbind rewrites the local user record with "0" as the phone, opens the login UI and
 * dismisses the dialog. The request listeners take the account, phone number and token from
 * GarmeVikSDKBean's static fields.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityUnbind extends Dialog {

    /**
     * Host activity, used for resource lookups, UI-thread posting, toasts and the screens opened
     * after the dialog closes.
     */
    private Activity sInstance;
    private Button btnGetCode, btnUnbind;
    ImageView btnBack;
    private ImageView imLogo;
    private EditText etAccount, etCode;
    /**
     * Logo height in pixels, read once after the first layout pass.
     */
    private int logoHeight;
    private PercentRelativeLayout layout;

    public GarmeVikActivityUnbind(Context context) {
        // The dialog theme is looked up by name at runtime, and the context is cast to Activity,
        // so passing any other kind of Context throws ClassCastException.
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_unbind"));
        // Stretches the window to fill the screen in both directions instead of keeping the
        // theme's default dialog size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The back key and outside taps do not close the dialog; it is left only through the back
        // button or a successful unbind.
        setCancelable(false);
        btnGetCode = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_btncode"));
        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_back"));
        btnUnbind = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_btn"));
        etAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_etaccount"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        // The field is prefilled from the stored account, and getCodeListener reads it back, so
        // any edit by the user changes which local record that listener looks up.
        etAccount.setText(GarmeVikSDKBean.currentAccount);
        etCode = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_etcode"));
        btnGetCode.setOnClickListener(new getCodeListener());
        btnUnbind.setOnClickListener(new submitListener());
        btnBack.setOnClickListener(new backListener());

        //监听logo大小
        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_unbind_logo"));
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the handler runs only once: the requestLayout below starts
                // another layout pass, which would otherwise call it again on every pass.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                Log.d("XCC", "height =" + logoHeight);

                sInstance.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();// Layout Params//这里注意获得的是父窗体的布局
                                // A negative top margin of half the logo's height shifts it up by
                                // half its own height; for example, a 120 px logo gets a top
                                // margin of -60.
                                marginLayoutParams.setMargins(0, -(logoHeight / 2), 0, 0);
                                // The params were changed in place, so a layout request on the
                                // content view is needed for the new margin to take effect.
                                layout.requestLayout();
                            }
                        }
                );

            }
        });
    }

    private class backListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            GarmeVikShowUi.showPhoneDetail(sInstance);
            dismiss();
        }
    }

    private class getCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Looks up the locally stored user for whatever account is currently in the field,
            // before the code request is sent.
            GarmeVikLocalUser.searchLocalUserInfo(sInstance, etAccount.getText().toString());
            GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.gameplatform.example/api/user/phone_code", GarmeVikHttpParams.phoneCodeWithoutToken(GarmeVikSDKBean.currentToken, ""), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(final String response) throws JSONException {
                    GarmeVikPlatformLogger.doLogger(response);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 0 starts the countdown; any other code just shows the server
                    // message below.
                    if (code == 0) {
                        // runOnUiThread makes sure the CountDownTimer is created, and the button
                        // changed, on the main thread.
                        sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                /**
                                 * 倒计时
                                 */
                                CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        btnGetCode.setEnabled(false);
                                        btnGetCode.setText("已发送（" + millisUntilFinished / 1000 + ")");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Re-enables the button and restores its label once the
                                        // minute is over, so a new code can be requested.
                                        btnGetCode.setEnabled(true);
                                        btnGetCode.setText("获取验证码");
                                    }
                                };
                                countDownTimer.start();
                            }
                        });

                    }
                    // Runs for every response that parses, success or not, so the server's msg is
                    // shown in both cases.
                    GarmeVikShowUi.showTips(sInstance, msg);
                }

                @Override
                public void onError(String response) {

                }
            });
        }
    }

    private class submitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An empty code is rejected on the device and no request is sent.
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                Toast.makeText(sInstance, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                GarmeVikPlatformHelper.showToast(sInstance, "解绑中...");
                GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_UNBIND_PHONE, GarmeVikHttpParams.unbindPhone(etCode.getText().toString(),
                        GarmeVikSDKBean.currentPhoneNumber, GarmeVikSDKBean.currentToken), new GarmeVikRequestCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        try {
                            GarmeVikPlatformLogger.doLogger(response);
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            // Only code 0 counts as unbound; any other code shows the server
                            // message and leaves the dialog open.
                            if (code == 0) {
                                GarmeVikPlatformHelper.showToast(sInstance, "解绑成功");
                                // The current date string is stored as the record's date field.
                                String guestDate = GarmeVikUtil.getStringDate();
                                // "0" goes where GarmeVikActivityVerify2CP passes the current phone
                                // number, so the saved record no longer carries the phone. The
                                // other fields are kept from GarmeVikSDKBean.
                                GarmeVikLocalUser.writeLocalUser(sInstance, GarmeVikSDKBean.currentAccount, GarmeVikSDKBean.currentPassword, guestDate, "0", GarmeVikSDKBean.currentIDCardNumber,
                                        GarmeVikSDKBean.currentIDCardName, GarmeVikSDKBean.currentToken);

                                // After unbinding, the user is taken to the login screen rather
                                // than back to the phone screen, and only then is the dialog
                                // closed.
                                GarmeVikShowUi.showLoginUI(sInstance);

                                dismiss();

                            } else {
                                GarmeVikPlatformHelper.showToast(sInstance, "解绑失败" + msg);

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
    }


}
