package com.belsanor.backup.boxnet;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.belsanor.backup.R;
import com.belsanor.backup.config.SdcardConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdCardStorageTest {
    private final SdcardConfig config = new SdcardConfig();

    @Before
    public void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "backups");
        dir.mkdirs();
        config.setDirectory(dir.getPath());
    }

    @Test
    public void roundTripAndConnectTask() throws Exception {
        BackendTrip.roundTrip(config, false);
        assertEquals(1, BackendTrip.connectTask(config)[0]);
    }

    @Test
    public void connectTaskReportsUnmountedCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Object[] result = BackendTrip.connectTask(config);
        assertEquals(2, result[0]);
        assertEquals(BackendTrip.string(R.string.sdcardtransport_sdcard_is_not_mounted), result[1]);
    }
}
