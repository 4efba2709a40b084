/*
 * A progress dialog that the user cannot cancel. The constructor picks a style by resource name,
 * and onCreate inflates a layout found by name and keeps its message view. showDialog shows the
 * dialog first and then sets the text.
 */
package garmevik.jedigames.platform;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class GarmeVikProgressDialog extends Dialog {
	protected TextView progress_msg;
	protected Context mContext;
	public GarmeVikProgressDialog(Context context,AttributeSet attrs) {
		super(context, GarmeVikResourcesManager.getStyleId(context, "garmevik_sdk_dialog"));
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at runtime; a name that matches nothing gives
		// id 0.
		View view = View.inflate(mContext, GarmeVikRESFinder.getId(mContext,"layout","garmevik_sdk_progress_dialog"), null);
		setCancelable(false);
		setContentView(view);		
		progress_msg = (TextView) this.findViewById(GarmeVikRESFinder.getId(mContext,"id", "garmevik_sdk_progress_msg"));
	}
	
	public void showDialog(String boxStr){
		try{
			Log.d("missc","name ="+mContext.getClass().getSimpleName());
			this.show();
			// The text is set after show() because progress_msg is only assigned in onCreate,
			// which the first show() triggers. Any exception here is printed, not thrown.
			progress_msg.setText(boxStr);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void removeDiaog() {
		this.cancel();
	}

	/**
	 * 禁止返回键退出
	 */
	@Override
	public void onBackPressed() {

	}
	
}
