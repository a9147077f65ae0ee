package com.belsanor.backup.support;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Log-in and SMTP settings of the crash-report mail. Host and port come from the system properties
 * "backup.smtp.host" and "backup.smtp.port" (runs point them at a local server).
 */
final class MailAuthenticator extends Authenticator {
    private final String user;
    private final String password;

    MailAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    static Properties getProperties() {
        final Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", "smtp");
        properties.setProperty("mail.smtp.host", System.getProperty("backup.smtp.host", "smtp.gmail.com"));
        properties.setProperty("mail.smtp.port", System.getProperty("backup.smtp.port", "587"));
        properties.setProperty("mail.smtp.auth", "true");
        properties.setProperty("mail.smtp.starttls.enable", "true");
        return properties;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
