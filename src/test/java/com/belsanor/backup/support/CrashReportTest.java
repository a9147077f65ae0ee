/*
 * Checks crash reporting against a local GreenMail SMTP server with authentication switched off.
 * One test sends a silent ACRA report and reads the mail back. The other records declined consent
 * and expects ACRA to send nothing.
 */
package com.belsanor.backup.support;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belsanor.backup.Screens;
import com.belsanor.backup.util.AcraConsentWriter;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash reports: ACRA, started by BackupApplication, mails them through ReportMailSender. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashReportArrivesAtTheSmtpServer() throws Exception {
        // the port the pom points backup.smtp.port at
        GreenMail server = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        server.start();
        try {
            // The join on what handleSilentException returns waits up to 60000 ms for the send to
            // finish before the mailbox is checked.
            ErrorReporter.getInstance().handleSilentException(new IllegalStateException("boom")).join(60000);
            assertTrue(server.waitForIncomingEmail(10000, 1));
            MimeMessage report = server.getReceivedMessages()[0];
            // The subject is passed as the failure message, so a wrong prefix shows what actually
            // arrived.
            assertTrue(report.getSubject(), report.getSubject().startsWith("SafeBackup bug report. Version = 1.0"));
            assertTrue(GreenMailUtil.getBody(report).contains("boom"));
        } finally {
            // Stopped in finally so the fixed port is released even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void declinedConsentStopsTheReports() {
        Screens.inline();
        // The consent is written between Screens.inline and Screens.idle so it is applied before
        // the report is tried; ACRA then returns null rather than a sending handle.
        AcraConsentWriter.writeAccepted(RuntimeEnvironment.getApplication(), false);
        Screens.idle();
        assertNull(ErrorReporter.getInstance().handleSilentException(new IllegalStateException("boom")));
    }
}
