/*
 * Shows a two-button confirm dialog on the given context. Only the positive button reaches the
 * listener, with type EXIT_SUCCESS and a null bundle. The negative button just closes the dialog
 * and reports nothing.
 */
package com.jedi.cabbagesdk.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the player to confirm leaving the game; confirming reports EXIT_SUCCESS to the listener.
 */
public class CabbageExit {
    private final Context mContext;
    /**
     * Must not be null, because the positive handler calls it without a check.
     */
    private final CabbageSDKListener mListener;

    public CabbageExit(Context context, CabbageSDKListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * The context has to be able to host a dialog, which in practice means an Activity, since an
     * AlertDialog needs a window token.
     */
    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first, so the listener runs with it already
                        // gone.
                        mListener.onCallBack("EXIT_SUCCESS", null);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
