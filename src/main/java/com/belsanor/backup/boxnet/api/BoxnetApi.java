/*
 * Builds REST queries, sends them with HttpURLConnection and parses the XML reply into a DOM root
 * element. Callers then read values with text(). Each Request subclass pairs a query with the
 * status that means success and a parse step. execute turns any other status into null rather than
 * an exception. encode is applied to every value placed in a query or a URL path.
 */
package com.belsanor.backup.boxnet.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Client of the Box.net REST API 1.0, whose replies are XML (<response><status>..</status>..).
 * The base URL is the system property "boxnet.url" (default the public API); runs and tests point
 * it at the stand-in server on this machine. The sign-in: a ticket, the auth page
 * getBaseUrl() + "/auth/" + ticket where the user allows access, then the auth token for the ticket.
 */
public final class BoxnetApi {
    private static final String DEFAULT_URL = "https://m.box.net/api/1.0";

    private BoxnetApi() {
    }

    public static String getBaseUrl() {
        // The property is read on every call, so setting it later redirects all subsequent
        // requests.
        return System.getProperty("boxnet.url", DEFAULT_URL);
    }

    /**
     * One REST call; execute() gives the parsed reply, or null when the service answers a status
     * other than the expected one (e.g. a ticket not yet authorised).
     */
    public abstract static class Request<T> {
        private final String okStatus;
        private final String query;

        Request(String okStatus, String query) {
            this.okStatus = okStatus;
            this.query = query;
        }

        /**
         * Transport and XML errors still throw IOException; only a well-formed reply with a
         * different status becomes null.
         */
        public T execute() throws IOException {
            Element response = call(query);
            return okStatus.equals(text(response, "status")) ? parse(response) : null;
        }

        abstract T parse(Element response);
    }

    /** get_ticket: the ticket that the auth page authorises. */
    public static Request<String> tokenRequest() {
        return new Request<String>("get_ticket_ok", "action=get_ticket") {
            String parse(Element response) {
                return text(response, "ticket");
            }
        };
    }

    /** get_auth_token: the account and its auth token once the ticket is authorised. */
    public static Request<AuthResponse> sessionRequest(String ticket) {
        return new Request<AuthResponse>("get_auth_token_ok", "action=get_auth_token&ticket=" + encode(ticket)) {
            AuthResponse parse(Element response) {
                return new AuthResponse(response, text(response, "auth_token"));
            }
        };
    }

    /** get_account_info: the reply has no auth token, so the response keeps the one asked with. */
    public static Request<AuthResponse> accountRequest(final String token) {
        return new Request<AuthResponse>("get_account_info_ok", "action=get_account_info&auth_token=" + encode(token)) {
            AuthResponse parse(Element response) {
                return new AuthResponse(response, token);
            }
        };
    }

    /** Calls <base>/rest with the query and gives the reply's root element. */
    public static Element call(String query) throws IOException {
        // The query is appended unchanged, so its values must already be encoded.
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + "/rest?" + query).openConnection();
        try {
            return parse(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    public static Element parse(InputStream in) throws IOException {
        try {
            // A new factory and builder are made for each reply. Parser errors are rewrapped as
            // IOException, keeping only their message.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage());
        } finally {
            // Closes the stream in every case, including a failed parse, so callers need not close
            // it themselves.
            in.close();
        }
    }

    /** Text of the first element named tag under parent, or null. */
    public static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // getElementsByTagName searches all descendants, not just direct children, and the whole
        // text content of the first match is returned.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    public static String encode(String value) {
        try {
            // String.valueOf turns a null value into the text "null". UTF-8 is supported on every
            // Java platform, so the catch exists only to satisfy the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
