/*
 * Presents the account login dialog. It fills the account and password fields from pending change
 * values or from the last local login, offers a dropdown of stored accounts, and sends either a
 * password login or a guest registration request. Both request paths parse the response, save the
 * account through GarmeVikLocalUser and hand the data to GarmeVikPlatform.loginCallback. They then
 * route on the phone, show_bindphone, show_idcard and is_idcard values to a bind phone screen, a
 * real-name screen or doCpLoginCallback, dismissing this dialog. Every handler uses the static
 * sInstance Activity as its context, and the register, security and guest actions each drop
 * repeated taps within one second.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikActivityLogin extends Dialog {
    static Activity sInstance1;
    /**
     * Activity passed to the constructor. It is static, so it is shared by every instance and
     * serves every resource lookup, toast and follow-up screen in this class. Constructing another
     * dialog replaces it for all of them.
     */
    static Activity sInstance;
    private boolean pwdFocus;
    private boolean accFocus;
    private CheckBox checkBox;
    private EditText jd_editTextAccount;
    private EditText jd_editTextPwd;
    private PopupWindow pop;
    private DropdownAdapter adapter;
    private List<AccountInfo> listAccount;
    private View imageView3;
    private PercentRelativeLayout rl;
    TextView textViewForgetPwd;
    ImageView btnCleanAcc;
    ImageView btnCleanPwd;
    private ImageButton imbRegister;
    private ImageButton imbSecurity;
    private ImageButton imbGuest;
    private ImageView btnAnnouncement;
    private GarmeVikAutoScaleTextView tvRegister;
    private GarmeVikAutoScaleTextView tvSecurity;
    private GarmeVikAutoScaleTextView tvGuest;
    private  static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击的间隔
    /**
     * Time in ms of the last accepted guest request. With the 1000 ms window, a tap at 5000 is
     * accepted and a tap at 5600 is dropped, because 5600 - 5000 = 600 < 1000. The starting value
     * of 0 lets the first tap through.
     */
    private long guestLastClick = 0;
    private long securityLastClick = 0;
    private long registerLastClick = 0;

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here. The
     * theme id is resolved by name at runtime through GarmeVikRESFinder.
     */
    public GarmeVikActivityLogin(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        GarmeVikActivityLogin.sInstance = (Activity) context;
    }

    /**
     * Builds the full-screen, non-cancelable layout, wires every listener and prefills both
     * fields. When auto-login is enabled, this is the first login and a saved account exists, it
     * also starts doLogin immediately.
     */
    protected void onCreate(Bundle savedInstanceState) {
        sInstance1 = sInstance;
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance, "layout", "garmevik_dialog_login"));
        // Set after setContentView so the dialog window fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The back key and outside taps cannot close the dialog; it only goes away through the
        // dismiss calls in the handlers below.
        setCancelable(false);
        imageView3 = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_imageView3"));
        // Lets imageView3 hold focus in touch mode. It is also the anchor and the width source for
        // the account dropdown.
        imageView3.setFocusableInTouchMode(true);
        jd_editTextAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount"));
        jd_editTextPwd = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd"));
        jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Every space in typed or pasted password text is stripped by the filter defined further
        // down.
        jd_editTextPwd.setFilters(new InputFilter[]{filter});
        rl = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_rl_login"));
        // Tapping the background closes the dropdown and takes focus from both fields, which
        // through the focus listeners also hides both clear buttons.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop != null) {
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                }
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();

            }
        });
        btnCleanAcc = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_clean_acc"));
        // Clear buttons start hidden; the text and focus listeners below show them only when their
        // field has text.
        btnCleanAcc.setVisibility(View.INVISIBLE);
        btnCleanAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jd_editTextAccount.setText("");
            }
        });
        btnCleanPwd = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_clean_pwd"));
        btnCleanPwd.setVisibility(View.INVISIBLE);
        btnCleanPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jd_editTextPwd.setText("");

            }
        });
        btnAnnouncement = (ImageView) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_login_announcement"));
        btnAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The announcement screen opens only when at least one announcement is loaded; a
                // null or empty array shows a toast instead.
                if(GarmeVikSDKBean.announcements != null && GarmeVikSDKBean.announcements.length > 0){
                    GarmeVikShowUi.showAnnouncementUI(sInstance,false, false);
                }else {
                    GarmeVikPlatformHelper.showToast(GarmeVikActivityLogin.sInstance, "暂无公告!");
                }
            }
        });
        imbRegister = (ImageButton) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_login_register"));
        imbSecurity = (ImageButton) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_login_security"));
        imbGuest = (ImageButton) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_login_tourist"));
        tvRegister = (GarmeVikAutoScaleTextView) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_tv_register"));
        tvSecurity = (GarmeVikAutoScaleTextView) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_tv_security"));
        tvGuest = (GarmeVikAutoScaleTextView) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_tv_tourist"));
        // Each action has an image and a label sharing one listener, so both controls share one
        // throttle timestamp.
        imbRegister.setOnClickListener(registerListener);
        tvRegister.setOnClickListener(registerListener);
        imbSecurity.setOnClickListener(securityListener);
        tvSecurity.setOnClickListener(securityListener);
        imbGuest.setOnClickListener(guestListener);
        tvGuest.setOnClickListener(guestListener);
        Button btnLogin = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnLogin"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        // The forgot-password label gets an enlarged touch area through addDefaultScreenArea,
        // which runs after layout because it posts to the parent view.
        textViewForgetPwd = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_textViewForgetPwd"));
        //找回密码
        addDefaultScreenArea(textViewForgetPwd);
        textViewForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current account text to the password recovery screen, then closes the
                // login dialog.
                GarmeVikShowUi.showFindPWDUI(sInstance, jd_editTextAccount.getText().toString());
                dismiss();
            }
        });
        ImageView btnListAccount = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_btnListAccount"));
        btnListAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();
                // Reads stored accounts fresh through getData, which also replaces listAccount.
                // The dropdown opens or toggles only when at least one local account exists, so
                // with none saved the tap does nothing.
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!getData().isEmpty()) {
                            showAccountsChoose();
                        }
                    }
                });
            }
        });
        jd_editTextAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button whenever the field has text, even without focus. Code
                // that sets the text programmatically therefore hides the button again right
                // afterwards.
                if (jd_editTextAccount.length() < 1) {

                    btnCleanAcc.setVisibility(View.INVISIBLE);

                } else {
                    btnCleanAcc.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        jd_editTextAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("XCC", "jd_editTextAccount_hasFocus =" + hasFocus);
                // Gaining focus closes the dropdown and shows the clear button only for a
                // non-empty field; losing focus always hides it.
                if (hasFocus) {
                    if (pop != null) {
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                    }
                    if (jd_editTextAccount.length() < 1) {
                        btnCleanAcc.setVisibility(View.INVISIBLE);

                    } else {
                        btnCleanAcc.setVisibility(View.VISIBLE);
                    }

                } else {
                    btnCleanAcc.setVisibility(View.INVISIBLE);

                }
            }
        });
        jd_editTextPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the account field: any non-empty content makes the password clear button
                // visible.
                if (jd_editTextPwd.length() < 1) {

                    Log.d("XCC", "onTextChanged =");
                    btnCleanPwd.setVisibility(View.INVISIBLE);

                } else {
                    btnCleanPwd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        jd_editTextPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("XCC", "jd_editTextPwd_hasFocus =" + hasFocus);

                // Focus rules match the account field: focusing closes the dropdown, and leaving
                // the field hides its clear button.
                if (hasFocus) {
                    if (pop != null) {
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                    }
                    if (jd_editTextPwd.length() < 1) {

                        btnCleanPwd.setVisibility(View.INVISIBLE);

                    } else {
                        btnCleanPwd.setVisibility(View.VISIBLE);
                    }

                } else {

                    btnCleanPwd.setVisibility(View.INVISIBLE);
                }
            }
        });
        checkBox = (CheckBox) this.findViewById(GarmeVikRESFinder.getId(sInstance,
                "id", "garmevik_plaintext_switch"));
        // Checked shows the password as plain text and unchecked masks it again; the password
        // clear button is hidden on every toggle.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 设置checkbox状态的改变监听事件
                Log.d("XCC", "isChecked =" + isChecked);
                btnCleanPwd.setVisibility(View.INVISIBLE);
                if (isChecked) {
                    // 如果选中，显示密码
                    jd_editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 否则隐藏密码
                    jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
        // Account prefill prefers a non-empty GarmeVikSDKBean.changeAccount and falls back to the
        // last login account. setText fires the watcher, so the clear button is hidden again right
        // after.
        if (!TextUtils.isEmpty(GarmeVikSDKBean.changeAccount)){
            jd_editTextAccount.setText(GarmeVikSDKBean.changeAccount);
            btnCleanAcc.setVisibility(View.INVISIBLE);
        }else {
            if (GarmeVikLocalUser.sLastLoginAccount != null){
                jd_editTextAccount.setText(GarmeVikLocalUser.sLastLoginAccount);
                btnCleanAcc.setVisibility(View.INVISIBLE);
            }
        }if (!TextUtils.isEmpty(GarmeVikSDKBean.changePassword)){
            // The password follows the same order: changePassword first, then the last login
            // password, with the clear button hidden after each fill.
            jd_editTextPwd.setText(GarmeVikSDKBean.changePassword);
            btnCleanPwd.setVisibility(View.INVISIBLE);
        }else {
            if (GarmeVikLocalUser.sLastLoginPwd != null){
                jd_editTextPwd.setText(GarmeVikLocalUser.sLastLoginPwd);
                btnCleanPwd.setVisibility(View.INVISIBLE);
            }
        }

        Log.d("XCC", "isFirstLogin =" + GarmeVikSDKBean.isFirstLogin);
        // Auto-login needs sAutoLogin, isFirstLogin and a saved last account together. The dialog
        // is dismissed first, and the failure branch of doLogin calls show() to bring it back.
        if (GarmeVikLocalUser.sAutoLogin) {
            if (GarmeVikSDKBean.isFirstLogin) {
                // 有上次登录的账号时自动登录
                if (GarmeVikLocalUser.sLastLoginAccount != null) {
                    dismiss();
                    doLogin();
                }
            }
        }
    }
    /**
     * Returning null keeps the inserted text unchanged; otherwise the replacement drops every
     * space, so pasting "a b c" inserts "abc".
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().contains(" "))
                return source.toString().replace(" ", "");
            return null;
        }
    };
    /**
     * Requests a guest account and, on success, stores it and shows its credentials in
     * GarmeVikDialogAcc. The normal login routing continues only once that dialog closes.
     */
    private void doGuestLogin() {
        //请求网络，获取游客登录账号信息
        Log.d("XCC", "doGuestLogin");
        // The uuid check runs before the throttle, so a missing uuid shows the toast on every tap
        // and no request is sent.
        if (GarmeVikSDKBean.uuid == null || GarmeVikSDKBean.uuid.isEmpty()) {
            Log.d("XCC", "isEmpty");
            GarmeVikPlatformHelper.showToast(GarmeVikActivityLogin.sInstance, "无读取手机信息权限，无法一键登录，请打开此权限后重试。");
            return;
        }
        if (System.currentTimeMillis() - guestLastClick < FAST_CLICK_DELAY_TIME) {
            return;
        }
        Log.d("XCC", "游客登录登录中");
        // The timestamp is recorded only for requests that pass both checks, just before posting.
        guestLastClick = System.currentTimeMillis();
        GarmeVikHttpRequest.doPost(GarmeVikActivityLogin.sInstance, "https://sdk-server.example/api/user/register_guest", GarmeVikHttpParams.guestRegister(), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.d("XCC", "游客登录");
                    GarmeVikPlatformLogger.doLogger(response);
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    Log.d("XCC", "游客登录获取到的cod =" + code);
                    GarmeVikPlatformLogger.doLogger("游客登录获取到的cod =" + code);
                    // Code 0 means success; any other code shows the server msg as a toast and
                    // leaves the dialog open.
                    if (code == 0) {
                        JSONObject jsonObject = new JSONObject(object.getString("data"));
                        GarmeVikPlatform.getInstance().loginCallback(jsonObject);
                        String account = jsonObject.getString("account");
                        String pwd = jsonObject.getString("password");
                        String token = jsonObject.getString("token");
                        String userPhone = jsonObject.getString("phone");
                        // An empty ID card number or name is stored as "0" rather than as an empty
                        // string.
                        String idcardNum = TextUtils.isEmpty(jsonObject.getString("idcard_num")) ? "0" : jsonObject.getString("idcard_num");
                        String idcardName = TextUtils.isEmpty(jsonObject.getString("idcard_name")) ? "0" : jsonObject.getString("idcard_name");
                        jsonObject.getString("show_idcard");
                        GarmeVikSDKBean.isForceIdcard = jsonObject.getInt("is_force_idcard");
                        // The phone used for routing is read from mUserInfo after loginCallback
                        // has run, not from the response's phone field that is saved locally.
                        String phone = GarmeVikPlatform.getInstance().mUserInfo.getUserPhone();
                        String is_idcard_verify = jsonObject.getString("is_idcard");
                        String loginTime = GarmeVikUtil.getStringDate();
                        // Saves the guest credentials with the current time, so later dropdowns
                        // and prefills can offer this account.
                        GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, account, pwd, loginTime, userPhone, idcardNum, idcardName, token);
                        // 显示游客账号信息，关闭后继续登录流程
                        GarmeVikActivityLogin.sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Routing waits until the credentials dialog closes. Any exception
                                // inside close, such as a missing show_bindphone key, is swallowed
                                // and the login dialog stays open.
                                new GarmeVikDialogAcc(GarmeVikActivityLogin.sInstance, account, pwd, new GarmeVikDialogAcc.closeCallback() {
                                    @Override
                                    public void close() {
                                        try {

                                            // A phone of 11 or more characters counts as bound.
                                            // Then show_idcard "1" with is_idcard "0" opens
                                            // real-name verification, and any other combination
                                            // finishes through doCpLoginCallback; for example
                                            // show_idcard "1" with is_idcard "1" calls
                                            // doCpLoginCallback.
                                            if (phone != null && phone.length() >= 11) {
                                                if (jsonObject.getString("show_idcard").equals("1")) {  //1需要实名认证 0不需要
                                                    if ("0".equals(is_idcard_verify)) {
                                                        GarmeVikShowUi.showRealVerifyUI(GarmeVikActivityLogin.sInstance);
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
                                                // Without a bound phone, show_bindphone "1" goes to
                                                // the bind phone screen first; otherwise the same ID
                                                // card check as above applies.
                                                if (jsonObject.getString("show_bindphone").equals("1")) {
                                                    doBindPhoneActivity();
                                                } else {
                                                    if (jsonObject.getString("show_idcard").equals("1")) {  //1需要实名认证 0不需要
                                                        if ("0".equals(is_idcard_verify)) {
                                                            GarmeVikShowUi.showRealVerifyUI(GarmeVikActivityLogin.sInstance);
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
                        String msg = object.getString("msg");
                        GarmeVikPlatformHelper.showToast(GarmeVikActivityLogin.sInstance, msg);
                    }
                } catch (JSONException e) {
                    // A malformed response or missing key only prints a stack trace, and the user
                    // sees no message.
                    e.printStackTrace();

                }
            }


            @Override
            public void onError(String error) {
                // Network errors are only logged; no toast is shown and the dialog is left as it
                // is.
                GarmeVikPlatformLogger.doLogger(error);
            }
        });


    }

    /**
     * Rebuilds listAccount from sLocalUsers on every call, in stored order. An entry that throws
     * JSONException is skipped, and a missing last_login_time becomes an empty string. With three
     * stored users where one lacks "pwd", the list has two entries.
     */
    private List<AccountInfo> getData() {
        listAccount = new ArrayList<AccountInfo>();
        int len = GarmeVikLocalUser.sLocalUsers.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject obj = GarmeVikLocalUser.sLocalUsers.getJSONObject(i);
                String account = (String) obj.get("account");
                String pwd = (String) obj.get("pwd");
                String loginTime = "";
                if (obj.has("last_login_time")) {
                    loginTime = (String) obj.get("last_login_time");
                }
                listAccount.add(new AccountInfo(account, pwd, loginTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listAccount;
    }

    /**
     * 更新弹窗列表高度
     */
    private void updatePopHeight() {
        // The height is always five account-field heights, whatever the number of stored accounts;
        // for example, 48 px gives 240 px.
        pop.setHeight(jd_editTextAccount.getHeight() * 5);
    }

    /**
     * Builds the dropdown on the first call only; later calls just toggle it. Its adapter keeps
     * the list it received at creation until a delete replaces it.
     */
    protected void showAccountsChoose() {
        if (pop == null) {

            View lPopView = LayoutInflater.from(sInstance).inflate(GarmeVikRESFinder.getId(this.sInstance,
                    "layout", "garmevik_account_list"), null);
            //获得ListView对象
            ListView listModels = (ListView) lPopView.findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_show_acc"));
            //创建Adapter
            adapter = new DropdownAdapter(sInstance);
            adapter.setData(getData());
            adapter.setCallback(new DropdownListCallback() {
                @Override
                public void chooseCallback(String account, String pwd) {
                    // Choosing an entry fills both fields. The clear buttons are hidden because
                    // the setText calls have just made them visible through the watchers.
                    pop.dismiss();
                    jd_editTextAccount.setText(account);
                    jd_editTextPwd.setText(pwd);
                    btnCleanPwd.setVisibility(View.INVISIBLE);
                    btnCleanAcc.setVisibility(View.INVISIBLE);
                }

                @Override
                public void deleteCallback(String account, int position) {
                    Log.d("XCC", "position =" + position);
                    // Removes the entry at position from listAccount, the list most recently built
                    // by getData. That list goes to the adapter before the account is deleted from
                    // local storage.
                    listAccount.remove(position);

                    adapter.setData(listAccount);

                    adapter.notifyDataSetInvalidated();
                    //删除本地记录中的该账号相关信息
                    GarmeVikLocalUser.delLocalUser(GarmeVikPlatform.sActivity, account);
                    updatePopHeight();
                }

            });
            listModels.setDivider(new ColorDrawable(Color.GRAY));
            listModels.setDividerHeight(1);
            listModels.setAdapter(adapter);
            //显示弹窗
            pop = new PopupWindow(lPopView, imageView3.getWidth(), 0);
            // Disabling clipping lets the dropdown extend past the screen edge instead of being
            // shifted to fit.
            pop.setClippingEnabled(false);
            updatePopHeight();
            pop.showAsDropDown(imageView3);
        } else {
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                pop.showAsDropDown(imageView3);
            }
        }
    }

    //登录
    private void doLogin() {
        // Reads the fields through a fresh findViewById lookup of the same ids that back
        // jd_editTextAccount and jd_editTextPwd.
        String account = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextAccount")))
                .getText().toString();
        String pwd = ((EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_editTextPwd"))).getText().toString();
        // Both fields must be non-empty; the password cannot contain spaces because of the input
        // filter.
        if (account.isEmpty() || pwd.isEmpty()) {
            GarmeVikPlatformHelper.showToast(sInstance, "账号或者密码不能为空!");
            return;
        }
        // onSuccess declares JSONException, so a malformed or incomplete response propagates out
        // to GarmeVikHttpRequest instead of being caught here.
        GarmeVikHttpRequest.doPost(GarmeVikActivityLogin.sInstance, GarmeVikPlatformConst.URL_LOGIN, GarmeVikHttpParams.userLogin(account, pwd), new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                GarmeVikPlatformLogger.doLogger(response);
                String loginTime = "";
                JSONObject object = new JSONObject(response);
                // On code 0 the credentials are saved locally before loginCallback runs. Routing
                // then matches the guest path, except that the phone comes from this response.
                if (object.getInt("code") == 0) {
                    loginTime = GarmeVikUtil.getStringDate();
                    JSONObject jsonObject = new JSONObject(object.getString("data"));
                    String token = jsonObject.getString("token");
                    String userPhone = jsonObject.getString("phone");
                    String idcardNum = TextUtils.isEmpty(jsonObject.getString("idcard_num")) ? "0" : jsonObject.getString("idcard_num");
                    String idcardName = TextUtils.isEmpty(jsonObject.getString("idcard_name")) ? "0" : jsonObject.getString("idcard_name");
                    // Storing the typed password makes it the candidate for future prefill and for
                    // the account dropdown.
                    GarmeVikLocalUser.writeLocalUser(GarmeVikPlatform.sActivity, account, pwd, loginTime, userPhone, idcardNum, idcardName, token);
                    GarmeVikPlatform.getInstance().loginCallback(jsonObject);
                    String is_idcard_verify = jsonObject.getString("is_idcard");
                    GarmeVikSDKBean.isForceIdcard = jsonObject.getInt("is_force_idcard");
                    // Example: a phone of 11 characters with show_idcard "0" calls
                    // doCpLoginCallback and dismisses; an empty phone with show_bindphone "1"
                    // opens the bind phone screen.
                    if (userPhone != null && userPhone.length() >= 11) {
                        if (jsonObject.getString("show_idcard").equals("1")) { //1需要实名认证 0不需要
                            if ("0".equals(is_idcard_verify)) {
                                GarmeVikShowUi.showRealVerifyUI(GarmeVikActivityLogin.sInstance);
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
                        if (jsonObject.getString("show_bindphone").equals("1")) {
                            doBindPhoneActivity();
                        } else {
                            if (jsonObject.getString("show_idcard").equals("1")) { //1需要实名认证 0不需要
                                if ("0".equals(is_idcard_verify)) {
                                    dismiss();
                                    GarmeVikShowUi.showRealVerifyUI(GarmeVikActivityLogin.sInstance);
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
                } else {
                    // Any non-zero code re-shows the dialog on the UI thread, which restores it
                    // after an auto-login in onCreate had dismissed it. The server msg is then
                    // shown as a toast.
                    GarmeVikPlatform.sActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });
                    String msg = object.getString("msg");
                    GarmeVikPlatformHelper.showToast(GarmeVikActivityLogin.sInstance, msg);
                }
            }

            @Override
            public void onError(String error) {
                // Network errors are only logged here; the dialog is not re-shown from this
                // branch.
                GarmeVikPlatformLogger.doLogger(error);
            }
        });
    }

    /**
     * Enlarges the touch area of delegateView by 50 px on every side through a TouchDelegate on
     * its parent. The work is posted so it runs after layout has given the view real bounds.
     */
    private void addDefaultScreenArea(final View delegateView) {
        final View parentView = (View) delegateView.getParent();
        parentView.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();
                delegateView.setEnabled(true);
                // 取触摸View的Rect
                delegateView.getHitRect(rect);
                // delegateView的rect各个方向加大
                rect.top -= 50;
                // Example: a hit rect of left 100, top 200, right 300, bottom 240 becomes 50, 150,
                // 350, 290. A parent holds one TouchDelegate, so this replaces any delegate set
                // earlier on it.
                rect.bottom += 50;
                rect.left -= 50;
                rect.right += 50;
                // 使用触摸代理，把点击事件交给 delegateView
                TouchDelegate touchDelegate = new TouchDelegate(rect, delegateView);
                // 给触摸布局设置代理view事件
                if (View.class.isInstance(delegateView.getParent())) {
                    ((View) delegateView.getParent()).setTouchDelegate(touchDelegate);
                }

            }
        });

    }
    /**
     * Guest taps go straight to doGuestLogin, which applies its own uuid check and throttle.
     */
    private View.OnClickListener guestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doGuestLogin();
        }
    };

    private View.OnClickListener securityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same one-second throttle as register, with its own timestamp.
            if (System.currentTimeMillis() - securityLastClick < FAST_CLICK_DELAY_TIME) {
                return;
            }
            securityLastClick = System.currentTimeMillis();
            String account = GarmeVikActivityLogin.this.jd_editTextAccount.getText().toString();
            boolean isLocalUser = GarmeVikLocalUser.searchLocalUserInfo(sInstance, account);
            // Security settings open only for a non-empty account that is already stored locally;
            // otherwise a toast asks the user to log in first.
            if (TextUtils.isEmpty(account) || !isLocalUser) {
                Toast.makeText(sInstance, "该账号未登录过，请先登录!", Toast.LENGTH_SHORT).show();
            } else {
                GarmeVikShowUi.showSecurityUI(sInstance);
                dismiss();
            }
        }
    };

    private View.OnClickListener registerListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepts at most one tap per 1000 ms, then the register screen replaces this dialog.
            if (System.currentTimeMillis() - registerLastClick < FAST_CLICK_DELAY_TIME) {
                return;
            }
            registerLastClick = System.currentTimeMillis();
            GarmeVikShowUi.showRegistUI(sInstance);
            dismiss();
        }
    };

    /*
     * 进入绑定手机页面
     */
    private void doBindPhoneActivity() {
        // Shows the bind phone screen and closes the login dialog. Both login paths use it when
        // show_bindphone is "1" and no phone is bound.
        GarmeVikShowUi.showBindPhoneUI(GarmeVikActivityLogin.sInstance);
        dismiss();
    }
}
