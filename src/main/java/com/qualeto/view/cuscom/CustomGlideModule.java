package com.qualeto.view.cuscom;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * Moves Glide's disk cache to app-specific external storage under "imageCache". When that storage
 * is unavailable, Glide keeps its default cache.
 */
public class CustomGlideModule extends AppGlideModule {
    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

        File file = context.getExternalFilesDir(null);
        if (file != null) {
            String cacheDir = file.getAbsolutePath();
            Log.e("TAG", "diskCacheFolder->" + cacheDir);
            builder.h = new com.bumptech.glide.load.b.b.d_2(cacheDir, "imageCache");
        } else {
            Log.e("TAG", "null->");
        }
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        // Modules declared in the manifest are not loaded.
        return false;
    }
}
