/*
 * Checks both stored forms of every transport config and the way SmbConfig turns a picked smb URL
 * into a directory. For each TransportType a config is created and given the common fields, and
 * FTP also gets address, port and password. It must come back with the same class, type and JSON
 * through AbstractConfig.fromJson and through deserialize(serialize()).
 */
package com.belsanor.backup.config;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTypeTest {

    /** Each type's config comes back from its JSON (the export file) and its serialized form (the task row). */
    @Test
    public void configsRoundTripThroughJsonAndSerialization() throws Exception {
        for (TransportType type : TransportType.values()) {
            AbstractConfig config = type.createConfig();
            config.setDirectory("/backups");
            config.setName("Weekly " + type);
            // Only FTP gets extra fields here, so its non-default settings are round-tripped too.
            if (config instanceof FtpConfig) {
                ((FtpConfig) config).setAddress("127.0.0.1");
                ((FtpConfig) config).setPort("2121");
                ((FtpConfig) config).setPassword("secret");
            }
            // The JSON text is the reference, so one string comparison covers every field, as long
            // as toJson writes equal configs with their keys in the same order.
            String json = config.toJson().toString();

            AbstractConfig back = AbstractConfig.fromJson(new JSONObject(json));
            assertEquals(config.getClass(), back.getClass());
            assertEquals(type, back.getType());
            assertEquals(json, back.toJson().toString());
            // The serialized form is checked through its JSON as well, so both paths must agree on
            // every field.
            assertEquals(json, AbstractConfig.deserialize(config.serialize()).toJson().toString());
        }
    }

    /** A picked smb:// URL keeps only its path, with the host given with or without the scheme. */
    @Test
    public void smbDirectoryFromUrl() {
        SmbConfig config = new SmbConfig();
        config.setHost("smb://srv");
        config.setDirectory("smb://srv/share/dir");
        assertEquals("/share/dir/", config.getDirectory());
        // A host given without the scheme must still be recognised and removed from the URL.
        config.setHost("srv");
        config.setDirectory("smb://srv/share/dir");
        assertEquals("/share/dir/", config.getDirectory());
    }
}
