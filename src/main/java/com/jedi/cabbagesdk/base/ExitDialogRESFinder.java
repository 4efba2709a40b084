/*
 * Looks up a resource id by name and type in the app's own package. getIdentifier returns 0 when
 * no such resource exists.
 */
package com.jedi.cabbagesdk.base;

import android.content.Context;

public class ExitDialogRESFinder {
    public static int getDialogId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
