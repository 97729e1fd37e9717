// Stand-in for Fabric (not served): with() starts the given kits once per process and keeps them,
// so it can be seen which kits were started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(kits);
            for (Kit kit : kits) {
                kit.start(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    /** The started kit of this class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> cls) {
        if (sInstance != null) {
            for (Kit kit : sInstance.mKits) {
                if (cls.isInstance(kit)) {
                    return cls.cast(kit);
                }
            }
        }
        return null;
    }
}
