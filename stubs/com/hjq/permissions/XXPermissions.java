// Small working replacement for the permission library: it reports what is already granted, asks
// Android for the rest through a headless fragment, and reports the answer when it comes.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XXPermissions {
    public static final String FRAGMENT_TAG = "xx_permissions";
    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();
    private boolean mConstant;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        mPermissions.addAll(permissions);
        return this;
    }

    public XXPermissions constantRequest() {
        mConstant = true;
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(new ArrayList<>(mPermissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = mPermissions;
        fragment.mConstant = mConstant;
        fragment.mCallback = callback;
        mActivity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        mActivity.getFragmentManager().executePendingTransactions();
        fragment.ask();
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class RequestFragment extends Fragment {
        List<String> mPermissions = Collections.emptyList();
        boolean mConstant;
        OnPermission mCallback;

        void ask() {
            // Every permission goes to requestPermissions, special ones included, while the
            // library sends special permissions such as the overlay window or package install
            // permissions to their settings pages instead of the runtime dialog.
            requestPermissions(mPermissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    quick |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            if (!granted.isEmpty()) {
                mCallback.hasPermission(granted, denied.isEmpty());
            }
            if (denied.isEmpty()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else if (mConstant && !quick) {
                ask();
            } else {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                mCallback.noPermission(denied, quick);
            }
        }
    }
}
