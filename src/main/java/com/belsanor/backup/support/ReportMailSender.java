/*
 * Sends each crash report that ACRA collects as an e-mail. send builds a message whose subject
 * carries the app version, phone model and device id, and whose single text part is the whole
 * report. It delivers the message through a mail session that MailAuthenticator authenticates. Any
 * failure is rethrown as a ReportSenderException, so ACRA sees the report as not sent.
 */
package com.belsanor.backup.support;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public final class ReportMailSender implements ReportSender {
    
    /**
     * Account credentials handed to MailAuthenticator for the session login.
     */
    private final static String MAIL_USER = "reports@mailer.example";
    private final static String MAIL_PASS = "YOUR_MAIL_PASSWORD";
    
    private final static String MAIL_FROM = "reports@mailer.example";
    private final static String MAIL_TO = "bugreports@vendor.example";
    
    @SuppressWarnings("null")
    @Override
    public void send(CrashReportData errorContent) throws ReportSenderException {
        try {
            final InternetAddress fromAddr = new InternetAddress(MAIL_FROM);
            final InternetAddress toAddr = new InternetAddress(MAIL_TO);

            final Properties properties = MailAuthenticator.getProperties();
            final Authenticator authenticator = new MailAuthenticator(MAIL_USER, MAIL_PASS);
            // getDefaultInstance returns the process-wide default session, created on the first
            // call; later calls reuse it rather than building a new one from these properties.
            final Session session = Session.getDefaultInstance(properties, authenticator);
            final MimeMessage message = new MimeMessage(session);
            message.setSender(fromAddr);
            // Missing report fields fall back to empty strings, so the subject is built even when
            // one is absent.
            message.setSubject("SafeBackup bug report. " + "" +
            		"Version" + " = " + errorContent.getProperty(ReportField.APP_VERSION_NAME, "") + " "
            		+ "Model" + " = " + errorContent.getProperty(ReportField.PHONE_MODEL, "") +  " "
            		+ "ID" + " = " + errorContent.getProperty(ReportField.DEVICE_ID, ""));
            message.setRecipient(Message.RecipientType.TO, toAddr);
            final BodyPart mbp = new MimeBodyPart();
            mbp.setText(errorContent.toString());
            final Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp);
            message.setContent(mp);
            Transport.send(message);

        } catch (Exception e) {
            throw new ReportSenderException("Error while sending report to Google.", e);
        }
    }
    
}
