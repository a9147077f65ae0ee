/*
 * Encodes nullable strings for data streams and copies bytes in 4096-byte chunks with optional
 * progress and cancellation. A string is a boolean null flag followed, only when false, by
 * writeUTF data. Fields must therefore be read in the order written, and the nullable and optional
 * pairs can read each other's bytes.
 */
package com.belsanor.backup.util;

import com.belsanor.backup.contacts.TaskProgress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for reading and writing to data input and output streams.
 */
public final class DataStreams {
	
	public static void writeNullableString(DataOutputStream out, String value) throws IOException {
		boolean isNull = value == null;
		out.writeBoolean(isNull);
		if (!isNull) {
			// writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes,
			// and by then the flag is already on the stream.
			out.writeUTF(value);
		}
	}

	public static String readNullableString(DataInputStream in) throws IOException {
		return in.readBoolean() ? null : in.readUTF();
	}

	public static void writeOptionalString(DataOutputStream out, String value) throws IOException {
		boolean isNull = (value == null);
		out.writeBoolean(isNull);
		if (!isNull) {
			out.writeUTF(value);
		}
	}

	public static String readOptionalString(DataInputStream in) throws IOException {
		return in.readBoolean() ? null : in.readUTF();
	}

    /**
     * Copy byte data between two streams.
     *
     * @param in Stream to read input data.
     * @param out Stream to write output data.
     * @throws IOException
     */
    public static void copyStream(final InputStream in, final OutputStream out)
            throws IOException {
    	int len;
        byte[] data = new byte[4096];
        while ((len = in.read(data)) != -1) {
            // Only len bytes are written, since a read may fill the buffer partly, as the last one
            // usually does.
            out.write(data, 0, len);
        }
    }
    
	public static void copyWithProgress(InputStream in, OutputStream out, TaskProgress progress) throws IOException {
		if (progress == null) {
			copyStream(in, out);
		} else {
			int len;
	        byte[] data = new byte[4096];
	        while ((len = in.read(data)) != -1) {
	            out.write(data, 0, len);
	            progress.addProgress(len);
	            // Checked after the chunk is written and counted, so a cancel stops the copy at
	            // the next chunk boundary with the output left partial.
	            if (progress.isCancelled()) {
	            	break;
	            }
	        }
		}
	}
	
	public static void copyUntilCancelled(InputStream in, OutputStream out, TaskProgress progress) throws IOException {
		if (progress == null) {
			copyStream(in, out);
		} else {
			int len;
	        byte[] data = new byte[4096];
	        while ((len = in.read(data)) != -1) {
	            out.write(data, 0, len);
	            // Same loop as copyWithProgress, but nothing is added to progress; it serves only
	            // as the cancellation source.
	            if (progress.isCancelled()) {
	            	break;
	            }
	        }
		}
	}
}
