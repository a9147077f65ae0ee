// Stand-in for the obfuscated Dropbox SDK (served by no registry): com.a.a.k, the exception that
// the client d throws when a folder cannot be created or a file cannot be downloaded.
package com.a.a;

public class k extends Exception {
    public k(String message) {
        super(message);
    }
}
