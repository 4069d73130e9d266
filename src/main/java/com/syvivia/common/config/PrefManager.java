/*
 * Stores the login session and settings through a SystemConfigService that each instance builds
 * lazily. String values pass through Encryption on write and on read, so the getters return
 * decrypted text. The boolean settings are written without encryption. Static fields hold
 * navigation and message state shared across all instances, and SignOutUser resets them together
 * with the stored session keys.
 */
package com.syvivia.common.config;

import android.content.Context;

import com.syvivia.common.dbModel.MessageParametersModel;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.Encryption;

public class PrefManager {
    //================= Shared Constantans Keys =================
    public final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    /**
     * Each of these keys holds an encrypted string written by SetStringValue, and SignOutUser
     * deletes all of them.
     */
    public final String USER_TOKEN = "UserToken";
    public final String PERSON_ID = "PersonId";
    public final String ROLE_VALUES = "Role_Values";
    public final String ROLE_EDUCATION_YEAR = "RoleEducationYear";
    public final String ROLE_TYPE = "RoleType";
    public final String ROLE_VALUE = "RoleValue";
    /**
     * Stored as a plain boolean and left in place on sign-out.
     */
    public final String APN_TOKENREGISTRED = "ApnTokenRegistred";
    public final Context context;
    /**
     * Not assigned here; GetDefaultHostUrl returns null until other code sets it.
     */
    public static String DefaultHostUrl;
    public SystemConfigService systemConfigService = null;
    /**
     * Static, so shared by every PrefManager and kept for the life of the process until
     * SignOutUser zeroes them.
     */
    public static int SelectedPage = 0;
    public static int CurrentPosition = 0;
    public static MessageParametersModel MessageParams;

    public PrefManager(Context context) {
        this.context = context;
        context.getSharedPreferences("shahriarcitizenship_firebase", Context.MODE_PRIVATE);
    }

    /**
     * A fixed value, independent of DefaultHostUrl; the system property school.defhost points it
     * at another server (a test server on this machine).
     */
    public static String GetDefHostUrl() {
        return System.getProperty("school.defhost", "https://app-host.example/");
    }

    public static String GetDefaultHostUrl() {
        return DefaultHostUrl;
    }

    // Created lazily on first use
    public final SystemConfigService getSystemConfigService() {
        // Cached per PrefManager instance, so separate instances each create their own service.
        if (systemConfigService == null)
            systemConfigService = new SystemConfigService(context);
        return systemConfigService;
    }

    public boolean GetBoolConfg(String key) {
        // A key that was never set reads as false.
        return getSystemConfigService().getBoolean(key, false);
    }

    public String SetBoolConfg(String key, String object) {
        // Unlike SetStringValue, the value is stored as given, without encryption, so GetBoolConfg
        // can read it back.
        return getSystemConfigService().SetConfig(key, object);
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is stored.
        return getSystemConfigService().getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        String value = isFirstTime ? "true" : "false";
        getSystemConfigService().SetConfig(IS_FIRST_TIME_LAUNCH, value);
    }

    public String SetStringValue(String key, String object) {
        // Encrypts before storing; if encryptOrNull returns null, that null is what is passed to
        // SetConfig.
        object = Encryption.GetInstance().encryptOrNull(object);
        return getSystemConfigService().SetConfig(key, object);
    }

    public String GetStringValue(String key) {
        String value = getSystemConfigService().GetConfigValue(key);
        // Values written with SetConfig directly, such as the boolean flags, are not encrypted and
        // should not be read through this method.
        return Encryption.GetInstance().decryptOrNull(value);
    }

    public void SignOutUser() {
        PrefManager.SelectedPage = 0;
        PrefManager.CurrentPosition = 0;
        PrefManager.MessageParams = null;
        // The GCM token, the APN registration flag and the first-launch flag are not deleted and
        // survive sign-out.
        getSystemConfigService().DeleteConfig(USER_TOKEN);
        getSystemConfigService().DeleteConfig(PERSON_ID);
        getSystemConfigService().DeleteConfig(ROLE_VALUES);
        getSystemConfigService().DeleteConfig(ROLE_TYPE);
        getSystemConfigService().DeleteConfig(ROLE_VALUE);
        getSystemConfigService().DeleteConfig(ROLE_EDUCATION_YEAR);
    }

    public String UserToken() {
        return GetStringValue(USER_TOKEN);
    }

    public String setToken(String token) {
        return SetStringValue(USER_TOKEN, token);
    }

    public String PersonId() {
        return GetStringValue(PERSON_ID);
    }

    public void setPersonId(String personId) {
        SetStringValue(PERSON_ID, personId);
    }

    public String RoleType() {
        return GetStringValue(ROLE_TYPE);
    }

    public void setRoleType(String roleType) {
        SetStringValue(ROLE_TYPE, roleType);
    }

    public String RoleValue() {
        return GetStringValue(ROLE_VALUE);
    }

    public void setRoleValue(String roleValue) {
        SetStringValue(ROLE_VALUE, roleValue);
    }

    public String RoleValues() {
        return GetStringValue(ROLE_VALUES);
    }

    public void setRoleValues(String roleValues) {
        SetStringValue(ROLE_VALUES, roleValues);
    }

    public String UserEducationYear() {
        return GetStringValue(ROLE_EDUCATION_YEAR);
    }

    public void setEducationYear(String year) {
        SetStringValue(ROLE_EDUCATION_YEAR, year);
    }

    public void SetGcmToken(String gcmToken) {
        // Kept under a literal key rather than a constant, and encrypted like the other strings.
        this.SetStringValue("ApnRegistrationId", gcmToken);
    }

    public String GetGcmToken() {
        return this.GetStringValue("ApnRegistrationId");
    }

    public boolean ApnTokenRegistred() {
        return this.getSystemConfigService().getBoolean(APN_TOKENREGISTRED, false);
    }

    public void SetApnTokenRegistred(boolean value) {
        this.getSystemConfigService().SetConfig(APN_TOKENREGISTRED, value);
    }

}
