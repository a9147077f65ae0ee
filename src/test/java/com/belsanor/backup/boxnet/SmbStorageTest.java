/*
 * Runs the SMB backend against a Samba server whose host, user, password and share are read
 * through BackendTrip.samba. @Before rebuilds the config for each test, with the host as an smb
 * URL and the share as the directory between slashes. Some tests then clear the directory or move
 * the share into the host to cover the other ways a location can be given. Connect-task failures
 * are checked by their codes: 3 for a refused login and 4 for a host that cannot be resolved,
 * against 1 on success.
 */
package com.belsanor.backup.boxnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.belsanor.backup.R;
import com.belsanor.backup.config.SmbConfig;
import com.belsanor.backup.error.AuthErrorException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Against the local Samba of .ci/samba. */
@RunWith(RobolectricTestRunner.class)
public class SmbStorageTest {
    private final SmbConfig config = new SmbConfig();
    /**
     * Kept so the host-level listing can be searched for the share by name.
     */
    private String share;

    private static String setting(String name) throws Exception {
        return BackendTrip.samba(name);
    }

    @Before
    public void configure() throws Exception {
        config.setHost("smb://" + setting("SMB_HOST"));
        config.setUsername(setting("SMB_USER"));
        config.setPassword(setting("SMB_PASSWORD"));
        share = setting("SMB_SHARE");
        // The /share/ form with both slashes, the same shape SmbConfig produces from a picked URL.
        config.setDirectory("/" + share + "/");
    }

    @Test
    public void roundTripAndConnectTask() throws Exception {
        BackendTrip.roundTrip(config, false);
        assertEquals(1, BackendTrip.connectTask(config)[0]);
    }

    @Test
    public void hostLevelListingGivesTheShares() throws Exception {
        // An empty directory leaves only the host, whose listing holds the shares as entries.
        config.setDirectory("");
        SmbStorage storage = new SmbStorage(config);
        storage.connect();
        assertNotNull(BackendTrip.find(storage.listFiles(), share));
    }

    /** A host given with its share is opened with the login; a refused login stays refused. */
    @Test
    public void shareInHostUsesTheLogin() throws Exception {
        // Here the share is part of the host URL and the directory is empty, and the login must
        // still be applied when the share is opened.
        config.setHost("smb://" + setting("SMB_HOST") + "/" + share + "/");
        config.setDirectory("");
        SmbStorage storage = new SmbStorage(config);
        storage.connect();
        assertNotNull(storage.listFiles());
        config.setPassword("wrong");
        // A fresh backend built from the same config, now holding the wrong password.
        SmbStorage refused = new SmbStorage(config);
        try {
            refused.connect();
            fail();
        } catch (AuthErrorException expected) {
        }
        try {
            // ensureLogin must not treat the failed connect as a finished login; it tries again
            // and is refused again.
            refused.ensureLogin();
            fail("a failed connect is tried again");
        } catch (AuthErrorException expected) {
        }
    }

    @Test
    public void connectTaskReportsWrongPassword() throws Exception {
        config.setPassword("wrong");
        Object[] result = BackendTrip.connectTask(config);
        // A refused login gives code 3 with the auth-failed message, while the FTP test expects 2
        // for a wrong password.
        assertEquals(3, result[0]);
        assertEquals(BackendTrip.string(R.string.error_auth_failed), result[1]);
    }

    @Test
    public void connectTaskReportsUnknownHost() throws Exception {
        // A 64-letter label: the resolver refuses it without sending a DNS query.
        config.setHost("smb://" + new String(new char[64]).replace('\0', 'x') + ".invalid");
        // A host that cannot be resolved is reported with its own code, 4, apart from the login
        // failure above.
        assertEquals(4, BackendTrip.connectTask(config)[0]);
    }
}
