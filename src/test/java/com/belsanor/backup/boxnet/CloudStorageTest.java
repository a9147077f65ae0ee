/*
 * Drives the two cloud backends end to end: Box.net against a BoxnetServer that keeps its files
 * under a temporary folder, and Dropbox pointed at a temporary folder through the dropbox.root
 * system property. Both tests talk to the code under test through the boxnet.url and dropbox.root
 * system properties, which outlive a test, so stop() has to run after each one to shut the server
 * and put both properties back. BackendTrip supplies the shared round trip and the connect-task
 * check, whose first result element is 1 for every working config here.
 */
package com.belsanor.backup.boxnet;

import static org.junit.Assert.*;

import com.belsanor.backup.boxnet.api.AuthResponse;
import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.config.BoxNetConfig;
import com.belsanor.backup.config.DropboxConfig;
import com.belsanor.backup.stubs.BoxnetServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/** Dropbox (SDK stand-in over a local folder) and Box.net (stand-in server on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    /**
     * Each test gets fresh folders that JUnit removes afterwards, so emptiness checks on a root
     * start from nothing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BoxnetServer server;
    /**
     * Read when the test instance is built, before any test overwrites it, so stop() can restore
     * the value the JVM started with.
     */
    private final String boxnetUrl = System.getProperty("boxnet.url");

    @After
    public void stop() {
        // The Dropbox test never creates a server, so the field can still be null here.
        if (server != null) {
            server.stop();
        }
        // A property that was unset is cleared rather than restored, because System.setProperty
        // throws on a null value.
        if (boxnetUrl != null) {
            System.setProperty("boxnet.url", boxnetUrl);
        } else {
            System.clearProperty("boxnet.url");
        }
        // No earlier value of dropbox.root is kept, so it is always cleared.
        System.clearProperty("dropbox.root");
    }

    /** Box.net: sign-in through ticket, auth page and auth token, then the round trip. */
    @Test
    public void boxnetSignInAndRoundTrip() throws Exception {
        File root = tmp.newFolder("box");
        // The server works on this folder, so the /backups directory chosen for the config must
        // already exist on disk, and the final check counts what is left in it.
        new File(root, "backups").mkdir();
        server = new BoxnetServer(root);
        System.setProperty("boxnet.url", server.getUrl());
        String ticket = BoxnetApi.tokenRequest().execute();
        // Before the auth page has been opened, the ticket has no session and the request yields
        // null, which fixes the order: ticket, page, then session.
        assertNull("not authorised yet", BoxnetApi.sessionRequest(ticket).execute());
        HttpURLConnection page = (HttpURLConnection) new URL(BoxnetApi.getBaseUrl() + "/auth/" + ticket).openConnection();
        // getResponseCode() is the call that actually sends the request, so the page has been
        // served before the session is asked for again.
        assertEquals(200, page.getResponseCode());
        page.disconnect();
        AuthResponse account = BoxnetApi.sessionRequest(ticket).execute();
        // The account details fetched with the auth token become the config that the round trip
        // uses.
        BoxNetConfig config = new BoxNetConfig(BoxnetApi.accountRequest(account.getAuthToken()).execute());
        config.setDirectory("/backups");

        BackendTrip.roundTrip(config, true);
        assertEquals(1, BackendTrip.connectTask(config)[0]);
        // The backups folder must be empty again, so nothing the round trip stored is left on the
        // server.
        assertEquals(0, new File(root, "backups").list().length);

        // A config with no signed-in account makes the connect task end with code 3 instead of 1.
        BoxNetConfig stranger = new BoxNetConfig();
        stranger.setDirectory("/backups");
        assertEquals(3, BackendTrip.connectTask(stranger)[0]);
    }

    /** Dropbox with no directory (the default, the Dropbox root); its exists() is always false. */
    @Test
    public void dropboxRoundTrip() throws Exception {
        File root = tmp.newFolder("dropbox");
        // Every remote path of the Dropbox backend then lands under this temporary folder, which
        // lets root.list() check the cleanup at the end.
        System.setProperty("dropbox.root", root.getPath());
        DropboxConfig config = new DropboxConfig();
        config.setUsername("user");
        config.setPassword("password");
        // A fixed seed gives the same 30000 random bytes on every run.
        byte[] data = new byte[30000];
        new Random(3).nextBytes(data);
        File local = tmp.newFile("entity");
        Files.write(local.toPath(), data);

        StorageBackend storage = StorageFactory.create(config);
        storage.connect();
        storage.createDirectory("bucket");
        BackendTrip.Progress progress = new BackendTrip.Progress();
        storage.copyTo(local.getPath(), "data", true, "secret", progress);
        RemoteFile stored = BackendTrip.find(storage.listFiles(), "data");
        // The bytes counted by progress must equal the size the listing reports for the stored
        // file, not the 30000 local bytes, because the compressed, password-protected output need
        // not be the same length.
        assertEquals(stored.getSize(), progress.total);
        File back = tmp.newFile("back");
        // Downloading with the same flag and password must give back the original bytes exactly; a
        // null progress is accepted here.
        storage.download("data", back.getPath(), true, "secret", null);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        // Called again on a backend that is already connected, it must leave the session usable
        // for the rename and delete that follow.
        storage.ensureLogin();
        assertTrue(storage.rename("bucket", "renamed"));
        assertNull(BackendTrip.find(storage.listFiles(), "bucket"));
        assertTrue(BackendTrip.find(storage.listFiles(), "renamed").isDirectory());
        assertTrue(storage.deleteDirectory("renamed"));
        // Nothing the test created may remain under the Dropbox root.
        assertEquals(0, root.list().length);
        assertEquals(1, BackendTrip.connectTask(config)[0]);
        // After the password is changed, a fresh backend must refuse to connect with an
        // IOException.
        config.setPassword("wrong");
        try {
            StorageFactory.create(config).connect();
            fail("wrong password refused");
        } catch (IOException expected) {
        }
    }
}
