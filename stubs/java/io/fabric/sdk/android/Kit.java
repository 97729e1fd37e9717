// Stand-in for Fabric's kit base class (Fabric is not served): a kit remembers the context it was
// started with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context mContext;

    void start(Context context) {
        mContext = context;
    }

    /** The application context the kit was started with, or null before Fabric.with. */
    public Context getContext() {
        return mContext;
    }
}
