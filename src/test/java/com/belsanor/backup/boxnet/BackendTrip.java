/*
 * Shared helpers for integration tests of the storage backends. roundTrip pushes one random file
 * through a full backup and restore cycle on a StorageBackend made by StorageFactory and asserts
 * each step. connectTask runs ConnectTask and waits for its listener. samba supplies server
 * settings, starting a local SMB server through a script when none are given. The only state
 * carried between calls is the system properties and shutdown hook that samba sets.
 */
package com.belsanor.backup.boxnet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsanor.backup.config.AbstractConfig;
import com.belsanor.backup.contacts.TaskProgress;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Steps shared by the backend tests: the storage calls of a backup and a restore, and ConnectTask. */
public final class BackendTrip {

    /** A setting of the local Samba: from the environment (.ci/samba start), else starts it once for this JVM. */
    public static synchronized String samba(String name) throws Exception {
        // A name found as neither system property nor environment variable triggers the start
        // script. The method is synchronized and the script's settings become system properties,
        // so later calls for any exported name find them and skip this block.
        if (System.getProperty(name, System.getenv(name)) == null) {
            Process start = new ProcessBuilder("bash", ".ci/samba", "start").start();
            // The script is expected to print one line such as export A=1 B=x=y. The prefix is
            // dropped and each pair is split at its first '=', giving A=1 and B=x=y, so values may
            // contain '=' but not spaces.
            String exports = new String(start.getInputStream().readAllBytes()).trim();
            // Output is read fully before waiting for the script, and an exit status other than 0
            // fails the calling test.
            assertEquals(0, start.waitFor());
            for (String setting : exports.replaceFirst("^export ", "").split(" ")) {
                String[] pair = setting.split("=", 2);
                System.setProperty(pair[0], pair[1]);
            }
            // The server is stopped only when the JVM exits, so all tests in the run share it;
            // errors while stopping are ignored.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    new ProcessBuilder("bash", ".ci/samba", "stop").start().waitFor();
                } catch (Exception e) {
                    // nothing more to do at exit
                }
            }));
        }
        // A system property wins over an environment variable; the result is null when neither has
        // the name, even after the script ran.
        return System.getProperty(name, System.getenv(name));
    }

    private static final String BUCKET = "2024.01.02-10_00_00";

    /** Sums the sizes a transfer reports, as the backup's progress bar does. */
    static final class Progress implements TaskProgress {
        long total;
        /**
         * Adds up every size reported; the total is never reset, so each Progress serves one round
         * trip.
         */
        public void addProgress(long size) { total += size; }
        /**
         * Success is not recorded, and isCancelled is always false, so this progress never asks a
         * transfer to stop.
         */
        public void setSuccess(boolean success) { }
        public boolean isCancelled() { return false; }
    }

    /**
     * StorageFactory from the config, connect, make a bucket, upload zipped and encrypted, list,
     * download and compare, rename, delete. uploadReports: progress counts the stored bytes (FTP
     * uploads a staged file) instead of the source bytes.
     */
    static void roundTrip(AbstractConfig config, boolean uploadReports) throws Exception {
        // 40,000 bytes from a fixed seed, so every run uploads the same content and a failure can
        // be repeated.
        byte[] data = new byte[40000];
        new Random(7).nextBytes(data);
        File local = File.createTempFile("entity", ".bin");
        Files.write(local.toPath(), data);
        StorageBackend storage = StorageFactory.create(config);
        // Must come first; every later call uses the open connection.
        storage.connect();
        storage.createDirectory(BUCKET);
        Progress progress = new Progress();
        // Uploads with the flag true and the password secret; the two downloads below check the
        // copy against both.
        storage.copyTo(local.getPath(), "data", true, "secret", progress);
        storage.enterDirectory(BUCKET); // as the backup job does after each entity
        RemoteFile stored = find(storage.listFiles(), "data");
        assertFalse(stored.isDirectory());
        // Without uploadReports the total must be exactly 40,000; with it, it must equal the size
        // the server lists for the stored file.
        assertEquals(uploadReports ? stored.getSize() : data.length, progress.total);

        // The download target sits next to the source with a .back suffix and is overwritten by
        // the second download.
        File back = new File(local.getPath() + ".back");
        storage.download("data", back.getPath(), true, "secret", null);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        // A download with a null password must still succeed but yield bytes unlike the source,
        // showing the stored copy is not the plain data.
        storage.download("data", back.getPath(), true, null, null);
        assertFalse("stored encrypted", Arrays.equals(data, Files.readAllBytes(back.toPath())));

        // ensureLogin is called mid-session and must leave the connection usable for the checks
        // after it.
        storage.ensureLogin();
        assertTrue(storage.exists(BUCKET));
        assertFalse(storage.exists("missing"));
        // After the rename, the old name must be gone from the listing and the new one must be a
        // directory that deleteDirectory can then remove.
        assertTrue(storage.rename(BUCKET, "renamed"));
        assertNull(find(storage.listFiles(), BUCKET));
        assertTrue(find(storage.listFiles(), "renamed").isDirectory());
        assertTrue(storage.deleteDirectory("renamed"));
        assertNull(find(storage.listFiles(), "renamed"));
        storage.disconnect();
    }

    /** The listed entry of that name (SMB folder names end in "/"), skipping the parent link. */
    static RemoteFile find(List<?> files, String name) {
        for (Object o : files) {
            // Elements are cast one at a time, so a list holding anything but RemoteFile fails
            // with ClassCastException.
            RemoteFile f = (RemoteFile) o;
            // Hidden entries such as the parent link are skipped, and every '/' is stripped so
            // that renamed/ from SMB matches renamed.
            if (!f.isHidden() && f.getName().replace("/", "").equals(name)) {
                return f;
            }
        }
        // Null when nothing matches, which the tests use to prove an entry is gone.
        return null;
    }

    /** Runs ConnectTask as the settings screens do; gives {code, config or message}. */
    static Object[] connectTask(AbstractConfig config) throws Exception {
        // Slot 0 holds 1 on success or the error code, and slot 1 holds the config or the message;
        // slot 0 stays null if the task never reports.
        final Object[] result = new Object[2];
        ConnectListener listener = new ConnectListener() {
            public void onConnected(AbstractConfig c) { result[1] = c; result[0] = 1; }
            public void onError(int code, String message) { result[1] = message; result[0] = code; }
        };
        new ConnectTask(RuntimeEnvironment.getApplication(), listener, null).execute(config);
        // Polls up to 1200 times with 50 ms sleeps, about one minute, idling the main looper each
        // time so the task's callback posted there can reach the listener. If time runs out, slot
        // 0 is still null.
        for (int i = 0; i < 1200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
