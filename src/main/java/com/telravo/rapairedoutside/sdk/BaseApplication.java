package com.telravo.rapairedoutside.sdk;

import android.app.Application;

/**
 * The Application that apps built on the SDK extend.
 */
public class BaseApplication extends Application {
}
