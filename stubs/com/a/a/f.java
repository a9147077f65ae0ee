// Stand-in for the obfuscated Dropbox SDK (served by no registry): com.a.a.f, the client config
// with its authentication status, with only the fields DropboxTransport reads.
package com.a.a;

public class f {
    /** Authentication status: 1 = signed in, 3 = refused. */
    public int h;
    /** HTTP status of the sign-in. */
    public int k;
    /** Error text of a refused sign-in. */
    public String l;
}
