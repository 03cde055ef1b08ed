package com.telravo.rapairedoutside;

/**
 * The only behaviour changed from the base module is c(), which always returns false.
 */
public final class AppGlideModule extends com.bumptech.glide.c.a {

    @Override
    public boolean c() {
        return false;
    }

}
