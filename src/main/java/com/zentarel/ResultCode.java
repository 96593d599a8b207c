/*
 * Maps the numeric codes the server puts in "ret" to named constants and turns a constant into a
 * message for the user. Each constant holds its server code and a string resource id, with -1
 * meaning it has no message of its own. A static map, built once from values(), serves lookups by
 * code. toString reads the application context to pick between a no-internet message, the
 * constant's own message and a generic message that shows the code.
 */
package com.zentarel;

import android.content.Context;
import android.content.res.Resources;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.CIApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible server return codes returned in JSON response.
 */
public enum ResultCode {

    /**
     * The first argument is the server code; the second is a string resource id, or -1 to use the
     * generic message filled with the code.
     */
    ResultTypeOkay (0, -1),

    /**
     * ContactBackupResponse uses this code as its default when a reply has no readable "ret".
     */
    ResultTypeCommunicationError (1, -1),

    ResultTypeInvalidApplicationId (10, -1),
    ResultTypeInvalidBinaryId (11, -1),
    ResultTypeInvalidClientId (12, -1),
    ResultTypeInvalidPackage (13, -1),

    ResultTypeClientDialogError (99, -1),

    ResultTypeSearchNoResult (100, -1),
    ResultTypeSearchBlackListed (101, -1),

    ResultTypeInvalidAdminCommand (500, -1),
    ResultTypeInvalidAdministratorId (501, -1),
    ResultTypeInvalidUserId (502, -1),
    ResultTypeInactiveUserId (503, -1),
    ResultTypeInvalidActiveToken (504, -1),
    /**
     * ResultTypeInvalidUserName, ResultTypeLoginFailed and ResultTypeInvalidPassword are the only
     * constants with a resource of their own.
     */
    ResultTypeInvalidUserName (505, R.string.error_invalid_username),
    ResultTypeInvalidUserType (506, -1),
    ResultTypeUserNameOccupied (507, -1),
    ResultTypeLoginFailed (508, R.string.error_login_failed),
    ResultTypeResetFailed (509, -1),
    ResultTypeUpdateFailed (510, -1),
    ResultTypeInvalidPassword (511, R.string.error_invalid_password),
    ResultTypeInvalidAdministratorName (512, -1),
    ResultTypeInvalidAdministratorEmail (513, -1),
    ResultTypeInactiveAdministratorId (514, -1),
    ResultTypeInvalidAdministratorActive (515, -1),
    ResultTypeAdministratorEmailInUse (516, -1),
    ResultTypeReadOnlyAdministrator (517, -1),
    ResultTypeInvalidPaymentType (518, -1),
    ResultTypeInvalidApplicationType (519, -1),
    ResultTypeInvalidBinaryVersion (520, -1),
    ResultTypeInvalidBinaryType (521, -1),
    ResultTypeInvalidCountry (522, -1),
    ResultTypeInvalidSDKType (523, -1),
    ResultTypeInvalidPackageName (524, -1),
    ResultTypePackageNameInUse (525, -1),
    ResultTypeInvalidTemplateId (526, -1),
    ResultTypeInvalidTemplateName (527, -1),
    ResultTypeTemplateNameInUse (528, -1),
    ResultTypeInvalidCompany (529, -1),
    ResultTypeInvalidSDKProviderId (530, -1),
    ResultTypeInvalidSDKProviderType (531, -1),
    ResultTypeInvalidSDKProviderName (532, -1),
    ResultTypeInvalidSDKProviderActive (533, -1),
    ResultTypeSDKProviderNameInUse (534, -1),
    ResultTypeSDKProviderInUse (535, -1),
    ResultTypeInvalidEmail (536, -1),
    ResultTypeInvalidYear (537, -1),
    ResultTypeInvalidSKUName (538, -1),
    ResultTypeValidationFailed (539, -1),
    ResultTypeInvalidBannerZoneId (540, -1),
    ResultTypeInvalidBannerZoneName (541, -1),
    ResultTypeInvalidBannerZoneActive (542, -1),
    ResultTypeBannerZoneNameInUse (543, -1),
    ResultTypeBannerZoneInUse (544, -1),
    ResultTypeInvalidNotificationId (545, -1),
    ResultTypeInvalidNotificationTitle (546, -1),
    ResultTypeInvalidNotificationText (547, -1),
    ResultTypeUserMerged (548, -1),
    ResultTypeAliasInUse (550, -1),
    ResultTypeInvalidBannerProfileId (560, -1),
    ResultTypeInvalidBannerProfileDescription (561, -1),
    ResultTypeInvalidBannerProfileConfig (562, -1),
    ResultTypeInvalidBannerActive (563, -1),
    ResultTypeInvalidBannerProfileInUse (564, -1),
    ResultTypeInvalidBannerProfile (565, -1),
    ResultTypeBannerProfileInUse (566, -1),
    ResultTypeInvalidEngageListId (568, -1),
    ResultTypeInvalidEngageFieldId (569, -1),
    ResultTypeInvalidEngageFieldActive (570, -1),
    ResultTypeInvalidEngageFieldType (571, -1),
    ResultTypeInvalidEngageFieldName (572, -1),
    ResultTypeInvalidEngageFieldDeeplink (573, -1),
    ResultTypeEngageFieldNameInUse (574, -1),
    ResultTypeInvalidAddapptrUserId (580, -1),
    ResultTypeAddapptrUserExists (581, -1),
    ResultTypeAddapptrApplicationExists (582, -1),
    ResultTypeInvalidAddapptrApplication (583, -1),
    ResultTypeSmaatoApplicationExists (590, -1),
    ResultTypeInvalidSmaatoApplicationId (591, -1),

    ResultTypeClientUserLoginFailed (600, -1),

    /**
     * The semicolon on the next line ends the constant list; a new constant goes above it and
     * needs a code no other constant has, since BY_CODE keeps only the last constant put for a
     * code.
     */
    ResultTypeMissingData (700, -1)
    ;

    /**
     * Filled in the static block rather than the constructor, because an enum constructor may not
     * touch non-constant static fields and the constants are created before this map exists.
     */
    private final static Map<Integer, ResultCode> BY_CODE = new HashMap<Integer, ResultCode> ();

    static {
        for (ResultCode r: values()) {
            BY_CODE.put(r.getCode(), r);
        }
    }

    private final int code;
    private final int messageResId;

    private ResultCode(int code, int messageId) {
        this.code = code;
        this.messageResId = messageId;
    }

    /**
     * Returns the constant for a server code, or null when no constant has it: fromCode(508) gives
     * ResultTypeLoginFailed, while fromCode(549) gives null because the codes go from 548 straight
     * to 550.
     */
    public static ResultCode fromCode(int code) {
        return BY_CODE.get(code);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Overridden so that printing a constant yields a localized message rather than its name.
        Context ctxt = CIApplication.getAppContext();

        final Resources res = ctxt.getResources();

        // The network check comes first, so with no connection every constant, even one with its
        // own resource, yields the no-internet text.
        if (!DeviceUtils.isNetworkAvailable(ctxt)) {
            return res.getString(R.string.error_no_internet);
        } else if (messageResId != -1) {
            return res.getString(messageResId);
        } else {
            // The code is passed as the format argument: ResultTypeUpdateFailed, with the network
            // up, gives the generic text filled with 510.
            return res.getString(R.string.error_generic_error, code);
        }
    }
}
