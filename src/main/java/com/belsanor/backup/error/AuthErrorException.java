/*
 * Carries a numeric authentication error code and turns it into a localized message. localize maps
 * codes 101 to 110 to a string resource name, then looks that name up in the calling context's
 * package at run time.
 */
package com.belsanor.backup.error;

import android.content.Context;
import android.content.res.Resources;

public final class AuthErrorException extends BackupIOException
{
    public final int errorCode;

    public AuthErrorException()
    {
        // Without an explicit code the exception uses 101, which localize maps to
        // auth_access_denied.
        this(101);
    }

    public AuthErrorException(int errorCode)
    {
        this.errorCode = errorCode;
    }


    public final String localize(Context context)
    {
        String stringName = null;
        // Codes outside 101 to 110 leave stringName null, so no lookup happens and localize
        // returns null.
        switch (this.errorCode)
        {
            default:
                break;

            case 103:
                stringName = "auth_logon_failure";
                break;

            case 101:
                stringName = "auth_access_denied";
                break;

            case 105:
                stringName = "auth_invalid_logon_hours";
                break;

            case 106:
                stringName = "auth_invalid_workstation";
                break;

            case 107:
                stringName = "auth_password_expired";
                break;

            case 108:
                stringName = "auth_account_disabled";
                break;

            case 109:
                stringName = "auth_account_locked_out";
                break;

            case 110:
                stringName = "auth_trusted_domain_failure";
                break;

            case 102:
                stringName = "auth_wrong_password";
                break;

            case 104:
                stringName = "auth_account_restriction";
                break;
        }
        int stringId = 0;
        Resources resources = null;
        if (stringName != null)
        {
            resources = context.getResources();
            // getIdentifier returns 0 when the package has no string with that name, and the
            // result is then null as well.
            stringId = resources.getIdentifier(stringName, "string", context.getPackageName());
        }
        String returnString;
        if (stringId != 0)
            returnString = resources.getString(stringId);
        else
            returnString = null;
        return returnString;
    }
}
