// Stand-in for the device id library on a device with no vendor id service: it answers at once
// that ids are not supported, with empty ids.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    public static final int NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            public String getOAID() { return ""; }

            public String getVAID() { return ""; }

            public String getAAID() { return ""; }
        });
        return NOT_SUPPORTED;
    }
}
