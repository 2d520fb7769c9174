/*
 * Supplies the app's Glide module: applyOptions leaves the GlideBuilder at its defaults, and
 * returning false from isManifestParsingEnabled stops Glide from scanning the manifest for
 * modules.
 */
package educate.dosmono.common.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class GlideModelConfigUtils extends AppGlideModule {
    private int diskCacheSize = 1024 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }


    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
