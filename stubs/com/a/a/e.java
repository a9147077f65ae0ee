// Stand-in for the obfuscated Dropbox SDK (served by no registry): com.a.a.e, the account info
// that the client d answers, with only the fields DropboxTransport reads.
package com.a.a;

public class e {
    /** HTTP status of the reply. */
    public int k;
    /** Error text when k is not 2xx. */
    public String l;
    /** Display name. */
    public String b;
    /** E-mail. */
    public String g;
    /** User id. */
    public long f;
    /** Quota in bytes. */
    public long c;
}
