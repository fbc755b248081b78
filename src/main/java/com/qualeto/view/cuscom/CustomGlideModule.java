/*
 * Configures Glide for the whole app. When external app storage is available, the disk cache goes
 * in an imageCache folder there with Glide's default size; otherwise Glide's default cache
 * location is kept. Manifest module parsing is turned off.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

@GlideModule
public class CustomGlideModule extends AppGlideModule {
    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

        // getExternalFilesDir can return null when shared storage is unavailable, hence the check.
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            String cacheDir = file.getAbsolutePath();
            Log.e("TAG", "diskCacheFolder->" + cacheDir);
            builder.setDiskCache(new DiskLruCacheFactory(cacheDir, "imageCache", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
        } else {
            Log.e("TAG", "null->");
        }
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        return false;
    }
}
