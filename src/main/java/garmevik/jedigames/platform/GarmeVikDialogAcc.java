/*
 * Shows a full-screen, non-cancelable dialog with an account and password. The player can copy
 * both to the clipboard, and the confirm button is the only way to close it, after which the
 * caller is notified through closeCallback. Views are looked up by resource name in onCreate. Once
 * the logo is laid out, its top margin is pulled up by half its height.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class GarmeVikDialogAcc extends Dialog {

    /**
     * Static, so it holds the Activity of the most recently built dialog. The constructor casts
     * the context, so a context that is not an Activity throws ClassCastException.
     */
    static Activity sInstance;

    private String accountInfo;
    private String passwordInfo;

    private TextView account;
    private TextView password;
    private TextView infoCopy;
    private Button btnConfirm;
    ImageView imLogo;
    PercentRelativeLayout layout;
    int logoHeight;

    private closeCallback callback;

    public GarmeVikDialogAcc(Context context, String accountInfo, String passwordInfo, closeCallback callback) {

        super(context, GarmeVikRESFinder.getId(context,"style","garmevik_ui_doalog"));
        sInstance = (Activity) context;
        this.accountInfo = accountInfo;
        this.passwordInfo = passwordInfo;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_guest_info"));
        // Stretches the window to fill the screen in both directions. setCancelable(false) then
        // blocks back presses and outside touches, leaving the confirm button as the only exit.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        account = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_account"));
        password = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_password"));
        layout=(PercentRelativeLayout)findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_prl_contentt"));
        account.setText("账号 : "+accountInfo);
        password.setText("密码 : "+passwordInfo);

        infoCopy = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_guest_copy"));
        infoCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnConfirm = (Button) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_confirm"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first and then calls close, so the callback runs after the dialog is
                // gone.
                dismiss();
                callback.close();

            }
        });

        infoCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) sInstance.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed text including its labels, e.g. "账号 : a" and "密码 : b"
                // joined by three spaces.
                cmb.setText(account.getText().toString()+"   "+password.getText().toString());
                Toast.makeText(sInstance,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });

        imLogo = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_guest_logo"));
      imLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removes itself first, so the margin adjustment runs on the first layout pass only.
            imLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            logoHeight=imLogo.getHeight();
          Log.d("XCC","height ="+logoHeight);
                // 在布局完成后获取控件的高度
            sInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams params =(ViewGroup.MarginLayoutParams) imLogo.getLayoutParams();
                    // A negative top margin of half the height pulls the logo up over the edge
                    // above it; e.g. a height of 120 gives a margin of -60. requestLayout on the
                    // content layout applies the change.
                    params.setMargins(0,-(logoHeight/2),0,0);
                    layout.requestLayout();
                }
            });

        }
      });

    }

    public void showDialog(){
        show();
    }

    interface closeCallback{
        void close();
    }

}
