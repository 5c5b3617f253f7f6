// Stand-in for android.support.multidex.MultiDexApplication (support multidex library): with
// minSdk 21 and up the platform loads every dex file itself, so a plain Application does.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
