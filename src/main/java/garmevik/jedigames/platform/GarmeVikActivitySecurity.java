/*
 * Shows a full-screen, non-cancelable account-security dialog with two rows, phone binding and
 * real-name verification. Each row is drawn grey or red depending on the phone and ID card values
 * held in GarmeVikSDKBean. Tapping the phone row opens the bind flow or the phone details, the
 * verification row opens the ID card info, and back returns to login. Every choice dismisses this
 * dialog. After the first layout pass the logo is lifted by half its height.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class GarmeVikActivitySecurity extends Dialog {
    ImageView btnBack;
    View viewPhone;
    View viewCertification;
    ImageView imPhone;
    ImageView imCertification;
    ImageView imLogo;
    GarmeVikAutoScaleTextView tvPhone;
    GarmeVikAutoScaleTextView tvCertification;

    /**
     * Static and overwritten by each constructor call, so all handlers use the activity of the
     * most recently built dialog.
     */
    static Activity sInstance;

    PercentRelativeLayout layout ;

    /**
     * Filled in by the layout listener once the logo is measured; zero before then.
     */
    int logoHeight ;
    public GarmeVikActivitySecurity(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_security"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         setCancelable(false);

         btnBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_back"));
         viewPhone = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_phone_part"));
         viewCertification = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_certification_part"));
         imPhone = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_imphone"));
         imCertification = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_imcertification"));
         tvPhone = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_tvphone"));
         tvCertification = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_tvcertification"));

        layout = (PercentRelativeLayout) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_prl_contentt"));
         btnBack.setOnClickListener(new btnBackClickListener());
         viewPhone.setOnClickListener(new viewPhoneClickListener());
         viewCertification.setOnClickListener(new viewCertificationClickListener());

         final String phoneStr;
         // Both "0" and an empty string count as unbound; viewPhoneClickListener uses the same
         // test to choose where a tap goes.
         if(GarmeVikSDKBean.currentPhoneNumber.equals("0") || TextUtils.isEmpty(GarmeVikSDKBean.currentPhoneNumber)) {
             phoneStr="<font color='#B7B7B7'>绑定手机<small>(未绑定)</small></font>";
             imPhone.setColorFilter(Color.parseColor("#B7B7B7"));
         } else {
             phoneStr="<font color='#FD6464'>绑定手机<small>(已绑定)</small></font>";
             imPhone.setColorFilter(Color.parseColor("#FD6464"));
         }
        Spanned phoneSp;
        // The flag form of Html.fromHtml exists only from API 24, so older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            phoneSp=  Html.fromHtml(phoneStr, Html.FROM_HTML_MODE_COMPACT);
        }else{
            phoneSp=  Html.fromHtml(phoneStr);
        }

        tvPhone.setText(phoneSp);

         final String IdCardStr;
         // The same rule applies to the ID card number: "0" or empty shows the unverified state in
         // grey.
         if(GarmeVikSDKBean.currentIDCardNumber.equals("0") || TextUtils.isEmpty(GarmeVikSDKBean.currentIDCardNumber)) {
             IdCardStr="<font color='#B7B7B7'>实名认证<small>(未认证)</small></font>";
             imCertification.setColorFilter(Color.parseColor("#B7B7B7"));
         } else {
             IdCardStr="<font color='#FD6464'>实名认证<small>(已认证)</small></font>";
             imCertification.setColorFilter(Color.parseColor("#FD6464"));
         }
        Spanned IdCardSp;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            IdCardSp= Html.fromHtml(IdCardStr, Html.FROM_HTML_MODE_COMPACT);
        }else{
            IdCardSp= Html.fromHtml(IdCardStr);
        }

        tvCertification.setText(IdCardSp);

         imLogo = (ImageView)findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_security_logo"));

        ViewTreeObserver vto = imLogo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removed on the first call so the margin is applied once; otherwise every later
                // layout pass would shift the logo again.
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight(); //获取高度
                Log.d("XCC", "height ="+logoHeight);
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)imLogo.getLayoutParams();
                        // A negative top margin of half the height, e.g. -60 for a 120-pixel logo,
                        // moves the logo up so it overlaps the content edge, and requestLayout on
                        // the container applies the change.
                        marginParams.setMargins(0, -logoHeight/2, 0, 0);
                        layout.requestLayout();
                    }
                });

            }
        });


    }


    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            GarmeVikShowUi.showLoginUI(sInstance);
            dismiss();
        }
    }

    private class viewPhoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // An unbound phone goes to the bind flow and a bound one to the detail screen.
            if(GarmeVikSDKBean.currentPhoneNumber.equals("0") || TextUtils.isEmpty(GarmeVikSDKBean.currentPhoneNumber)) {
                GarmeVikShowUi.showBindPre(sInstance);
            } else {
                GarmeVikShowUi.showPhoneDetail(sInstance);
            }

            dismiss();
        }
    }

    private class viewCertificationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            GarmeVikShowUi.showIDCardInfo(sInstance);
            dismiss();
        }
    }

}
