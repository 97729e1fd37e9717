// Stand-in for the Crashlytics kit (not served): started through Fabric.with, it records that it
// was started (its context); it reports nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
