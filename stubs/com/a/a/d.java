// Stand-in for the obfuscated Dropbox SDK (served by no registry): com.a.a.d, the client, with only
// the members DropboxTransport calls. There is no Dropbox service behind it: every Dropbox path is a
// file under the local folder named by the system property "dropbox.root" (default
// <java.io.tmpdir>/dropbox). Sign-in is a plain stand-in: it accepts the user and password of the
// properties "dropbox.user" and "dropbox.password" (default "user" and "password") and refuses others.
package com.a.a;

import com.belsanor.backup.boxnet.TransferCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class d {
    private boolean authenticated;

    private static File file(String path) {
        String root = System.getProperty("dropbox.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath());
        new File(root).mkdirs();
        return new File(root, path);
    }

    /** Reads the client config (consumer key and secret, servers, port); the stand-in needs none of it. */
    public f a(InputStream config) {
        return new f();
    }

    /** Signs in with a stored token pair, which for the stand-in is the user and password; null when refused. */
    public f a(String key, String secret, f config) {
        return a(config, key, secret).h == 1 ? config : null;
    }

    /** Signs in with user and password and sets the status on the config. */
    public f a(f config, String user, String password) {
        authenticated = System.getProperty("dropbox.user", "user").equals(user)
                && System.getProperty("dropbox.password", "password").equals(password);
        config.h = authenticated ? 1 : 3;
        config.k = authenticated ? HttpStatus.SC_OK : HttpStatus.SC_UNAUTHORIZED;
        config.l = authenticated ? null : "Unauthorized";
        return config;
    }

    /** Whether the client is signed in. */
    public boolean a() {
        return authenticated;
    }

    /** Account info of the signed-in user. */
    public e b() {
        e account = new e();
        account.k = authenticated ? HttpStatus.SC_OK : HttpStatus.SC_UNAUTHORIZED;
        if (authenticated) {
            account.b = account.g = System.getProperty("dropbox.user", "user");
            account.f = 1;
            account.c = file("/").getTotalSpace();
        } else {
            account.l = "Unauthorized";
        }
        return account;
    }

    /** Metadata of a path, with the entries of a folder. */
    public h a(String root, String path, String hash) {
        h entry = entry(path);
        if (entry.k == HttpStatus.SC_OK && entry.d_2) {
            entry.p = new ArrayList<h>();
            String[] names = file(path).list();
            Arrays.sort(names);
            for (String name : names) {
                entry.p.add(entry(path.endsWith("/") ? path + name : path + "/" + name));
            }
        }
        return entry;
    }

    private h entry(String path) {
        File file = file(path);
        h entry = new h();
        entry.f = path;
        entry.k = !authenticated ? HttpStatus.SC_UNAUTHORIZED : file.exists() ? HttpStatus.SC_OK : HttpStatus.SC_NOT_FOUND;
        entry.a = file.length();
        entry.d_2 = file.isDirectory();
        entry.j = file.lastModified();
        return entry;
    }

    /** Creates a folder. */
    public void a(String root, String path) throws k {
        if (!authenticated || !file(path).mkdir()) {
            throw new k("Cannot create folder " + path);
        }
    }

    /** Downloads a file into dest. */
    public void a(String root, String path, File dest) throws k {
        File source = file(path);
        if (!authenticated || !source.isFile()) {
            throw new k("Cannot download " + path);
        }
        try {
            copy(new FileInputStream(source), new FileOutputStream(dest), null, null);
        } catch (IOException e) {
            throw new k(e.getMessage());
        }
    }

    /** Deletes a file, or a folder with its content. */
    public boolean b(String root, String path) {
        return authenticated && delete(file(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Moves (renames) a file or folder. */
    public boolean b(String root, String from, String to) {
        return authenticated && !file(to).exists() && file(from).renameTo(file(to));
    }

    /**
     * Uploads a file as dir/name, reporting the running byte total to the callback; the callback
     * gets the request so that it can abort the upload. Gives the HTTP status.
     */
    public int a(String root, String dir, String name, File source, TransferCallback callback) {
        File target = file(dir.endsWith("/") ? dir + name : dir + "/" + name);
        if (!authenticated || !target.getParentFile().isDirectory()) {
            return authenticated ? HttpStatus.SC_NOT_FOUND : HttpStatus.SC_UNAUTHORIZED;
        }
        HttpPost request = new HttpPost();
        callback.setRequest(request);
        try {
            copy(new FileInputStream(source), new FileOutputStream(target), callback, request);
        } catch (IOException e) {
            target.delete();
            return HttpStatus.SC_INTERNAL_SERVER_ERROR;
        }
        return HttpStatus.SC_OK;
    }

    private static void copy(InputStream in, OutputStream out, TransferCallback callback, HttpPost request)
            throws IOException {
        try {
            byte[] buffer = new byte[4096];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (request != null && request.isAborted()) {
                    throw new IOException("aborted");
                }
                out.write(buffer, 0, len);
                total += len;
                if (callback != null) {
                    callback.onProgress(total);
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
