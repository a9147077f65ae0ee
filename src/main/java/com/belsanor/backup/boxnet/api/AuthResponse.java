/*
 * Copies the account fields out of a parsed reply once, at construction, so the getters need no
 * XML access. Numeric fields go through number(). Text fields are null when their tag is absent
 * from the reply.
 */
package com.belsanor.backup.boxnet.api;

import org.w3c.dom.Element;

/**
 * The signed-in Box.net account: the auth token and the fields of the reply's user element.
 */
public final class AuthResponse {
    private final String authToken;
    private final String login;
    private final String email;
    private final long userId;
    private final long accessId;
    private final long spaceAmount;
    private final long spaceUsed;
    private final long maxUploadSize;

    /**
     * Package-private: only BoxnetApi's requests build it. They pass the token in separately
     * because the account-info reply does not contain it.
     */
    AuthResponse(Element response, String authToken) {
        this.authToken = authToken;
        login = BoxnetApi.text(response, "login");
        email = BoxnetApi.text(response, "email");
        userId = number(response, "user_id");
        accessId = number(response, "access_id");
        spaceAmount = number(response, "space_amount");
        spaceUsed = number(response, "space_used");
        maxUploadSize = number(response, "max_upload_size");
    }

    /**
     * An absent tag yields 0. The text is trimmed first, so " 42\n" parses as 42; non-numeric text
     * throws NumberFormatException.
     */
    private static long number(Element response, String tag) {
        String text = BoxnetApi.text(response, tag);
        return text == null ? 0 : Long.parseLong(text.trim());
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public long getUserId() {
        return userId;
    }

    public long getAccessId() {
        return accessId;
    }

    public long getSpaceAmount() {
        return spaceAmount;
    }

    public long getSpaceUsed() {
        return spaceUsed;
    }

    public long getMaxUploadSize() {
        return maxUploadSize;
    }
}
