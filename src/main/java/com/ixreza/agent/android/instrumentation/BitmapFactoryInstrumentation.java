package com.ixreza.agent.android.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixreza.agent.android.harvest.crash.CrashTrail;

/** Decodes as BitmapFactory does and leaves a breadcrumb of the file decoded. */
public class BitmapFactoryInstrumentation {

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        CrashTrail.getInstance().record("decodeFile " + pathName);
        return BitmapFactory.decodeFile(pathName, opts);
    }
}
