/*
 * Dialog that shows the HTTP loading layout in the garmevik_ui_doalog style, with both resources
 * looked up by name.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class GarmeVikLoading extends Dialog {

    private static Activity sInstance;


    public GarmeVikLoading(@NonNull Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // The context must be an Activity or this cast throws. The field is static, so onCreate
        // uses the activity of the most recently constructed dialog.
        sInstance = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_http_loading"));
    }
}
