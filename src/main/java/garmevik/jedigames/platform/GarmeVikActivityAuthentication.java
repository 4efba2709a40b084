/*
 * Shows a non-cancelable full-screen dialog confirming that authentication passed, with one button
 * whose action depends on the name given to the constructor. The value "real_verify" triggers the
 * login callback through GarmeVikPlatform, and any other value reopens the login UI. Once the logo
 * has been laid out, it is raised by half its height, as in the announcement dialog.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class GarmeVikActivityAuthentication extends Dialog {
    private Button btnSuccess;
    /**
     * Static, so creating another dialog replaces the value every existing instance reads; it must
     * be non-null when the button is pressed.
     */
    static String name;
    ImageView imLogo;
    int logoHeight;
    PercentRelativeLayout layout;
    /**
     * Also static and shared the same way: the Activity of the last dialog constructed is used for
     * resources and the login UI.
     */
    private static Activity sInstance;

    public GarmeVikActivityAuthentication(Context context, String name) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        GarmeVikActivityAuthentication.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_authentication_pass"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        btnSuccess = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_authentication_pass_btn"));
        btnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal follows either branch, so the dialog closes after the callback or
                // after the login UI is requested.
                if (name.equals("real_verify")) {
                    GarmeVikPlatform.getInstance().doCpLoginCallback();
                } else {
                    GarmeVikShowUi.showLoginUI(sInstance);
                }
                GarmeVikActivityAuthentication.this.dismiss();
            }
        });
        imLogo = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_authentication_pass_logo"));
        layout = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_prl_contentt"));
        imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                logoHeight = imLogo.getHeight();
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                        // For a logo 80 px tall the top margin becomes -40, and requestLayout on
                        // the container applies it.
                        params.setMargins(0, -(logoHeight / 2), 0, 0);
                        layout.requestLayout();
                    }
                });
            }
        });
    }
}
