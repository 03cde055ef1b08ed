package com.telravo.rapairedoutside;

/**
 * The only behaviour changed from the base module is isManifestParsingEnabled(), which always returns false.
 */
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
