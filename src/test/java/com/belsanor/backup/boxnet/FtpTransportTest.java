/*
 * Exercises the FTP backend against an Apache FtpServer that runs inside the test JVM on the
 * loopback interface, on a port the OS chooses. start() builds the listener, registers one user
 * with write permission, starts the server and then writes address, port, login and passive mode
 * into the given FtpConfig, so a backend may only be created from the config after start() has
 * returned. @Before starts a fresh server for each test and @After stops it. A test that needs a
 * known home folder replaces the server and stores the new one in the same field, so the @After
 * stop still reaches it.
 */
package com.belsanor.backup.boxnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belsanor.backup.R;
import com.belsanor.backup.config.FtpConfig;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.nio.file.Files;
import java.util.Collections;

/** Against Apache FtpServer on 127.0.0.1 in this JVM. */
@RunWith(RobolectricTestRunner.class)
public class FtpTransportTest {
    private FtpServer server;
    /**
     * start() fills this in; the tests themselves only change its password.
     */
    private final FtpConfig config = new FtpConfig();

    @Before
    public void startServer() throws Exception {
        server = start(config);
    }

    /** Starts a server with the user backup/ftp-pw and points the config at it (also used by the settings screen tests). */
    public static FtpServer start(FtpConfig config) throws Exception {
        // Each call makes a new temporary home, so no two servers share files.
        return start(config, new DefaultFtplet(), Files.createTempDirectory("ftphome").toFile());
    }

    /** The same, with the user's folder home, and an ftplet that sees each command. */
    public static FtpServer start(FtpConfig config, Ftplet ftplet, File home) throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 asks the OS for a free port; the real port is read back from the listener once
        // the server is running.
        listener.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections are also placed on the loopback address, so the passive mode
        // set in the config never points clients at another interface.
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        // The single ftplet is registered under one key, so it sees the commands of every session
        // on this server.
        factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("ftplet", ftplet)));
        BaseUser user = new BaseUser();
        user.setName("backup");
        user.setPassword("ftp-pw");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the user upload, create folders and delete; without it the write
        // steps of the tests would be refused.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        // The user is saved into the manager the factory now holds, and this happens before the
        // server is created from that factory.
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        config.setAddress("127.0.0.1");
        // The port is read after start(), when the port 0 request has been replaced by the port
        // actually bound.
        config.setPort(String.valueOf(factory.getListener("default").getPort()));
        config.setUsername("backup");
        config.setPassword("ftp-pw");
        config.setPassive(true);
        return server;
    }

    @After
    public void stopServer() {
        // The test may have replaced the server, and this field always holds the latest one.
        server.stop();
    }

    @Test
    public void roundTripAndConnectTask() throws Exception {
        BackendTrip.roundTrip(config, true);
        assertEquals(1, BackendTrip.connectTask(config)[0]);
    }

    /** As an SD-card folder backup walks sibling folders, then deletes and a missing download. */
    @Test
    public void siblingFoldersDeletesAndMissingFile() throws Exception {
        // A home folder the test can inspect; the running server is replaced by one that uses it,
        // and start() rewrites the port in the config.
        File home = Files.createTempDirectory("ftphome").toFile();
        server.stop();
        server = start(config, new DefaultFtplet(), home);
        StorageBackend storage = StorageFactory.create(config);
        storage.connect();
        storage.ensureLogin();
        storage.makeDirectory("a");
        storage.changeDirectory("a");
        // An empty temporary file is uploaded into a, with no compression, password or progress.
        storage.copyTo(File.createTempFile("entity", ".bin").getPath(), "f", false, null, null);
        // Going back up from a puts b beside it, as when a backup walks sibling folders.
        storage.toParentDirectory();
        storage.makeDirectory("b");
        assertTrue(new File(home, "b").isDirectory());
        // deleteFile on a folder returns false and leaves the folder in place.
        assertFalse("a folder is not deleted as a file", storage.deleteFile("b"));
        try {
            storage.openStream("missing");
            fail();
        } catch (IOException expected) {
        }
        // The 120 files are made directly on disk inside a, so deleteDirectory has to list and
        // remove entries it never uploaded before it can remove the folder itself.
        for (int i = 0; i < 120; i++) {
            new File(home, "a/" + i).createNewFile();
        }
        // The session has to stay usable after the failed open above, and ensureLogin is called
        // before the next command as a run would.
        storage.ensureLogin();
        assertTrue(storage.deleteDirectory("a"));
        assertFalse(new File(home, "a").exists());
    }

    @Test
    public void connectTaskReportsWrongPassword() throws Exception {
        config.setPassword("wrong");
        // A wrong password gives code 2, and the second element holds the message text, which
        // BackendTrip.string resolves from the resource id.
        Object[] result = BackendTrip.connectTask(config);
        assertEquals(2, result[0]);
        assertEquals(BackendTrip.string(R.string.ftptransport_username_or_password_wrong), result[1]);
    }
}
