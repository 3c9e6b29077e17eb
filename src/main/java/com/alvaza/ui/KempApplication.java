/*
 * Application class extending MultiDexApplication, with no behavior of its own.
 */
package com.alvaza.ui;

import android.support.multidex.MultiDexApplication;

public class KempApplication extends MultiDexApplication {
}
