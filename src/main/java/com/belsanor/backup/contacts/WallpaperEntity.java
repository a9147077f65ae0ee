package com.belsanor.backup.contacts;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.util.FileUtils;

/**
 * Backs up the static home-screen wallpaper as one PNG entry named "homescreen", and restores the
 * wallpaper from that entry.
 */
public final class WallpaperEntity extends BaseEntity
{
  /**
   * -1 means not computed yet. calculateSize fills it once and reuses it after that.
   */
  private long cachedSize = -1;

  protected WallpaperEntity(Context context)
  {
    super(context, EntityType.WALLPAPER);
  }

  // -----------------------------------------------------------------------
  @Override
  public final boolean hasItems(TransportType transType)
  {
    return loadWallpaper() != null;
  }

  // ---------------------------------------------------------------------------
  @Override
  public final long calculateSize(TaskProgress progress)
  {
    if (cachedSize == -1)
    {
      // A cancel here returns 0 without caching, so a later call still computes the size.
      if (progress != null && progress.isCancelled())
      {
        return 0;
      }
      Bitmap bitmap = loadWallpaper();
      if (bitmap == null)
      {
        cachedSize = 0;
      }
      else
      {
        // This is the uncompressed bitmap size, not the PNG size. For example, 4320 row bytes
        // (1080 px ARGB_8888) × 1920 rows = 8,294,400 bytes.
        cachedSize = bitmap.getRowBytes() * bitmap.getHeight();
      }
    }
    return cachedSize;
  }

  // ---------------------------------------------------------------------------
  @Override
  public final int countItems()
  {
    // The wallpaper reports no item count.
    return -1;
  }

  // ---------------------------------------------------------------------------
  @Override
  public final void backup(StorageBackend backend, boolean compress, String password, TaskProgress progress)
  {
    OutputStream out = null;
    File file = null;
    boolean success = false;
    try
    {
      Bitmap bitmap = loadWallpaper();
      if (bitmap == null || progress != null && progress.isCancelled())
      {
        return;
      }
      // The bitmap is written to a cache file first because the backend copies from a file path.
      file = FileUtils.createCacheFile(null);

      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      // This entry name must match the one that restore opens.
      backend.copyTo(file.getAbsolutePath(), "homescreen", compress, password, progress);
      success = true;
    }
    catch (Exception e)
    {
      Log.e("com.belsanor.backup", e.getMessage(), e);
    }
    finally
    {
      if(out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
        }
      }
      // The temporary file is removed whether or not the copy succeeded.
      if (file != null && file.exists())
      {
        if( !file.delete())
        {
          Log.e("com.belsanor.backup", "can't delete file " + file);
        }
      }

      // An absent wallpaper or a cancel before upload also reports false here.
      if (progress != null)
      {
        progress.setSuccess(success);
      }
    }
  }

  // ---------------------------------------------------------------------------
  @Override
  public final void restore(StorageBackend backend, boolean compress, String password, TaskProgress progress, BackupInfo backupInfo)
    throws IOException
  {
    // Reads the "homescreen" entry back from the archive and sets it as the wallpaper.
    if (progress != null && progress.isCancelled())
    {
      return;
    }
    final Context context = getContext();
    WallpaperManager manager = WallpaperManager.getInstance(context);
    InputStream in = null;
    try
    {
      in = backend.openInput(compress, password, "homescreen");
      manager.setStream(in);
      if (progress != null)
      {
        progress.setSuccess(true);
      }
    }
    finally
    {
      if (in != null)
      {
        in.close();
      }
    }
  }

  // ---------------------------------------------------------------------------
  private Bitmap loadWallpaper()
  {
    Bitmap bitmap = null;

    // A live wallpaper has no bitmap to save
    WallpaperManager manager = WallpaperManager.getInstance(getContext());
    if (manager.getWallpaperInfo() == null)
    {
      Drawable drawable = manager.peekDrawable();
      if (drawable != null)
      {
        // A drawable of any other type gives no bitmap, so it counts as no wallpaper.
        if (drawable instanceof BitmapDrawable)
        {
          bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
      }
    }
    return bitmap;
  }
}
