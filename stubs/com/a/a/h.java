// Stand-in for the obfuscated Dropbox SDK (served by no registry): com.a.a.h, one entry of the
// metadata reply, with only the fields DropboxTransport and FileEntry read.
package com.a.a;

import java.util.ArrayList;

public class h {
    /** Size in bytes. */
    public long a;
    /** Path in the Dropbox, "/" for the root. */
    public String f;
    /** Whether it is a folder. */
    public boolean d_2;
    /** Last modified, ms. */
    public long j;
    /** HTTP status of the reply (200, 401 not signed in, 404 no such path). */
    public int k;
    /** A folder's entries, null for a file or a failed reply. */
    public ArrayList<h> p;
}
