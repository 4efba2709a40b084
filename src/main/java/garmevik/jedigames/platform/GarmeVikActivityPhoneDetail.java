/*
 * Shows a full-screen dialog that cannot be cancelled, summarising the phone number bound to the
 * current account with a customer-service note and three exits. Its text comes from the static
 * GarmeVikSDKBean fields, which must already hold the account and phone number when onCreate runs.
 * Each of the back, unbind and change buttons opens another SDK screen through GarmeVikShowUi and
 * then dismisses this dialog. The dialog is therefore replaced rather than stacked under the next
 * screen.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GarmeVikActivityPhoneDetail extends Dialog{
    ImageView btnBack;          //返回按钮
    private Button unbindPhone; //解绑手机
    private Button changePhone; //更换手机
    private TextView tvService;        //客服
    private GarmeVikAutoScaleTextView tvAccount;  //跟随账号变更内容
    private GarmeVikAutoScaleTextView tvPhoneNumber;

    private Activity sInstance;
    private ImageView imLogo;
    int logoHeight;
    PercentRelativeLayout layout;

    public GarmeVikActivityPhoneDetail(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // Casting requires an Activity context; the activity is kept for resource lookups, screen
        // switches and runOnUiThread.
        sInstance = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_phone_detail"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_back"));
        unbindPhone = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_unbind"));
        changePhone = (Button) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_change"));
        tvService  = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_customer_service"));
        tvAccount = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_tvaccount"));
        tvPhoneNumber =  (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_tvphone"));
        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        btnBack.setOnClickListener(new backListener());
        unbindPhone.setOnClickListener(new unbindListener());
        changePhone.setOnClickListener(new changeListener());


        Spanned spanned;
        // The fromHtml overload with a mode flag exists from API 24; older versions use the
        // one-argument form, and both turn the br tag into a line break.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml("如有其他咨询需求，请联系客服;<br>客服: 4000000000 (QQ电话同号)", Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml("如有其他咨询需求，请联系客服;<br>客服: 4000000000 (QQ电话同号)");
        }
        tvService.setText(spanned);

        tvAccount.setText("账号" + GarmeVikSDKBean.currentAccount + "已绑定手机号");

        // Keeps the first four characters and everything from index 8 on, hiding indexes 4 to 7;
        // the stored number needs at least 8 characters, e.g. an 11-digit 13812345678 shows as
        // 1381****678.
        String maskedPhone = GarmeVikSDKBean.currentPhoneNumber.substring(0, 4) + "****" + GarmeVikSDKBean.currentPhoneNumber.substring(8);
        tvPhoneNumber.setText(maskedPhone);

        //logo 和 框的相对定位
        imLogo = (ImageView)findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_logo"));
        // Waits for the first layout so the logo has a measured height, then removes itself so it
        // runs once. It sets a top margin of minus half that height, e.g. -50 px for 100 px, so
        // the logo overlaps the top of the box.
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
                        lp.setMargins(0,-(logoHeight/2),0,0);//调整位置
                        layout.requestLayout();//重新layout
                    }
                });
            }
        });

    }

    /**
     * Each listener opens its target screen before dismissing, so an SDK screen is always showing;
     * back leads to the security screen.
     */
    private class backListener implements View.OnClickListener {
        public void onClick(View v) {
            //返回到安全界面
            GarmeVikShowUi.showSecurityUI(sInstance);
            GarmeVikActivityPhoneDetail.this.dismiss();
        }
    }

    private class unbindListener implements View.OnClickListener {
        public void onClick(View v) {
            GarmeVikShowUi.showUnbindPhone(sInstance);
            GarmeVikActivityPhoneDetail.this.dismiss();
        }
    }

    private class changeListener implements View.OnClickListener {
        public void onClick(View v) {
            GarmeVikShowUi.showChangePhone(sInstance);
            GarmeVikActivityPhoneDetail.this.dismiss();
        }
    }

}
