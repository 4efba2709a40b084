/*
 * Shows a non-cancelable dialog with a fixed black title and a caller-supplied message in gray,
 * both rendered from small HTML strings. Its button is the only way to close it.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GarmeVikDialogTips extends Dialog {
    private Activity sInstance;

    private String content;

    private TextView tvContent_1;

     GarmeVikAutoScaleTextView tvContent_2;
    private Button btn;

    /**
     * The context must be an Activity, because it is cast here and then used for resource lookups
     * in onCreate.
     */
    public GarmeVikDialogTips(Context context, String content) {
        super(context, GarmeVikRESFinder.getId(context,"style","garmevik_ui_doalog"));

        this.sInstance = (Activity) context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_tips"));
        setCancelable(false);

        tvContent_1 = (TextView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_content_1"));

        tvContent_2 = (GarmeVikAutoScaleTextView) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_content_2"));

        btn = (Button) findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_dialog_tips_btn"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



        // The message is inserted into the markup as is, so any HTML tags it contains are rendered
        // too.
        String contentTxt = "<font color='#696969'><normal>"+ content + "</normal></font>";
        String tipText = "<font color='#000000'><big>提示</big></font>";
        Spanned spanned_tip;
        Spanned spanned_content;
        // Android N and later take a flags argument, and FROM_HTML_MODE_COMPACT separates block
        // elements with single line breaks. Older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

            spanned_tip = Html.fromHtml(tipText, Html.FROM_HTML_MODE_COMPACT);
            spanned_content = Html.fromHtml(contentTxt, Html.FROM_HTML_MODE_COMPACT);
        }else{
            spanned_tip = Html.fromHtml(tipText);
            spanned_content = Html.fromHtml(contentTxt);
        }
        tvContent_1.setText(spanned_tip);
        tvContent_2.setText(spanned_content);
    }
}
