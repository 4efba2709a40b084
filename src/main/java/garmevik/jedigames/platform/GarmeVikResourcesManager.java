/*
 * Static helpers that turn a resource name into an id in the calling context's package. There is
 * one method per resource type, and all of them go through getResourcesIdentifier.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class GarmeVikResourcesManager {

	public static View getViewTypeId(Context context, String rName)  {
		int identifier = getViewId(context, rName);
		// The cast needs an Activity context, and findViewById only finds the view after that
		// activity has set its content view.
		Activity act = (Activity) context;
		return act.findViewById(identifier);
	}

	public static int getViewId(Context context, String rName) {
		return getResourcesIdentifier(context, rName, "id");
	}

	public static int getLayoutId(Context context, String rName) {
		return getResourcesIdentifier(context, rName, "layout");
	}

	public static int getAnimId(Context context, String rName) {
		return getResourcesIdentifier(context, rName, "anim");
	}

	public static int getStyleId(Context context, String rName) {
		return getResourcesIdentifier(context, rName, "style");
	}

	public static int getStringId(Context context, String rName) {
		return getResourcesIdentifier(context, rName, "string");
	}
	
	public static int getDrawableId(Context context, String rName) {
		return getResourcesIdentifier(context, rName, "drawable");
	}

	private static int getResourcesIdentifier(Context context,String rName,String rType){
		// Returns 0 when no resource with that name and type exists in the package.
		return context.getResources().getIdentifier(rName, rType, context.getPackageName()); 
	}
	
	public static int getColorId(Context context, String rName) {
		return getResourcesIdentifier(context, rName, "color");
	}

    public static String getString(Context context, String name) {
        // A string name that does not exist gives id 0, and getString rejects that id with
        // Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }



}
