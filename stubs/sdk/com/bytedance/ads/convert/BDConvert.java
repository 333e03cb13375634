/* Stand-in for the ByteDance conversion SDK's BDConvert entry point (not served on Maven Central); only the members this app calls, plus what a run can read back. */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.app.Application;

/** Sends nothing anywhere; keeps the application init was given, for a run to read back. */
public class BDConvert {

    public static final BDConvert INSTANCE = new BDConvert();

    /** The application of the last init call. */
    public volatile Application application;

    private BDConvert() {
    }

    public void init(Application application, Activity activity) {
        this.application = application;
    }
}
