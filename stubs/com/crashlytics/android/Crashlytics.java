// Stand-in for Crashlytics (crash reporting): a kit for Fabric.with that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
