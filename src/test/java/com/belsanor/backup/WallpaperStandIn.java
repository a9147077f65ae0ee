/*
 * Test shadow extending Robolectric's ShadowWallpaperManager. Only peekDrawable is replaced; every
 * other WallpaperManager call keeps the parent shadow's behaviour.
 */
package com.belsanor.backup;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the phone's wallpaper service (tests, with @Config(shadows = WallpaperStandIn.class)):
 * Robolectric keeps the wallpaper set through WallpaperManager, but peekDrawable asks a system
 * service that is absent here; this answers with the kept home-screen bitmap.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn extends ShadowWallpaperManager {
    @Implementation
    protected Drawable peekDrawable() {
        // Only the home-screen image, FLAG_SYSTEM, is read, so a wallpaper set only for the lock
        // screen is not returned.
        Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Null when no home-screen bitmap has been set.
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }
}
