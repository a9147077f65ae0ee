/*
 * Creates or removes the .nomedia marker that tells Android's media scanner to skip a directory,
 * logging rather than throwing on failure.
 */
package com.belsanor.backup.contacts;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class NoMediaFiles
{
    public static void createNoMedia(String path)
    {
        File noMedia = new File(path, ".nomedia");
        try
        {
            File parent = noMedia.getParentFile();
            // Creates path and any missing parents first, and createNewFile leaves an existing
            // marker as is.
            parent.mkdirs();
            noMedia.createNewFile();
        }
        catch (IOException e)
        {
            Log.e("com.belsanor.backup", "Error create: " + noMedia.getAbsolutePath(), e);
        }
    }

    public static void deleteNoMedia(String path)
    {
        File noMedia = new File(path, ".nomedia");
        if (noMedia.exists())
        {
            if (!noMedia.delete())
            {
                Log.e("com.belsanor.backup", "Error delete: " + noMedia.getAbsolutePath());
            }
        }
    }
}
