/*
 * Turns resource names into ids. getId asks the given context's Resources for its own package.
 * getStyleableArray uses reflection to read an int[] field from the styleable class nested in the
 * R class of GarmeVikSDKBean.packageName.
 */
package garmevik.jedigames.platform;

import android.content.Context;

public class GarmeVikRESFinder {
	public static int getId(Context context, String rType, String rKey) {
		int id = 0;
		try {
			// getIdentifier returns 0 for an unknown name. Any other exception is printed, and 0
			// is returned as well.
			id = context.getResources().getIdentifier(rKey, rType, context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 通过反射获取styleable IDs
	 */
	public static int[] getStyleableArray(final String name)  {
		return getResourceIDsByName(name, "styleable", GarmeVikSDKBean.packageName);
	}


	private static int[] getResourceIDsByName(String canonicalClassName, String typeName, String packageName)  {
		int[] resIDs = null;

		try {
			Class<?> rClass = null;

			Class<?>[] internalClasses = Class.forName(packageName + ".R").getClasses();

			for (Class<?> curClass : internalClasses) {
				// Nested class names have the form Outer$Inner, so for a class ending in
				// $styleable the second token is the type name being matched.
				String[] tokenizedClassName = curClass.getName().split("\\$");

				if (tokenizedClassName.length >= 2 && tokenizedClassName[1].equals(typeName)) {
					rClass = curClass;
					break;
				}
			}
			if (rClass != null) {
				// R fields are static, so the argument passed to get is ignored. Any failure in
				// the lookup leaves resIDs null, and that null is what the caller gets.
				resIDs = (int[]) rClass.getField(canonicalClassName).get(canonicalClassName);
			}
		} catch (Exception ignored) {
		}


		return resIDs;
	}
}
