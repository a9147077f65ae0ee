/*
 * Reads a raw resource into one string line by line, ending every line with a newline whatever
 * terminator it had. An IOException while reading gives an empty string, and once opened the
 * reader is closed on every path. Several utility classes extend it to reach the static helper.
 */
package com.belsanor.backup.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utility class to read out a raw resource into a {@link String} if needed.
 */
public abstract class RawResourceReader {

    /**
     * Helper method to read raw resource for later display.
     */
    public static String readRawResource(final Context context, final int resourceId) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(resourceId)));
            StringBuilder contents = new StringBuilder();
            String line = null;

            while ((line = in.readLine()) != null) {
                // For example a resource holding "a\r\nb" comes back as "a\nb\n", the last line
                // gaining a newline it lacked.
                contents.append(line).append('\n');
            }
            return contents.toString();
        } catch (IOException e) {
            // Fall through and return an empty string
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore failure to close
                }
            }
        }
        return "";
    }

}
