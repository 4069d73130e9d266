/*
 * Tests of how PrefManager stores values through SystemConfigService. String values are kept
 * encrypted and read back decrypted. Boolean flags are stored as plain text. Sign-out removes the
 * session values but keeps device-level values.
 */
package com.fenvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.Encryption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsStorageTest extends AppTestBase {
    @Test
    public void stringsAreStoredEncryptedAndFlagsPlain() {
        PrefManager prefs = prefs();
        SystemConfigService stored = new SystemConfigService(RuntimeEnvironment.getApplication());
        prefs.setToken("token-1");
        // The raw stored value differs from the plain token, while the prefs getter returns the
        // plain one, so reads decrypt.
        assertNotEquals("token-1", stored.GetConfigValue("UserToken"));
        assertEquals("token-1", prefs.UserToken());
        prefs.setToken("token-2");
        assertEquals("token-2", prefs.UserToken());
        assertTrue(prefs.isFirstTimeLaunch());
        prefs.setFirstTimeLaunch(false);
        // Flags are stored as the plain strings "true" or "false".
        assertEquals("false", stored.GetConfigValue("IsFirstTimeLaunch"));
        assertFalse(prefs.isFirstTimeLaunch());
        // A null input, and text that is not ciphertext, both give null rather than an exception.
        assertNull(Encryption.GetInstance().encryptOrNull(null));
        assertNull(Encryption.GetInstance().decryptOrNull("not encrypted"));
    }

    @Test
    public void signOutDeletesTheSessionAndKeepsFirstLaunchAndPushToken() {
        signIn("4");
        PrefManager prefs = prefs();
        prefs.setFirstTimeLaunch(false);
        prefs.SetGcmToken("push-1");
        prefs.SetApnTokenRegistred(true);
        // Sign-out clears user token, person, role, role values and education year, but keeps the
        // first-launch flag, push token and registration flag.
        prefs.SignOutUser();
        assertNull(prefs.UserToken());
        assertNull(prefs.PersonId());
        assertNull(prefs.RoleType());
        assertNull(prefs.RoleValues());
        assertNull(prefs.UserEducationYear());
        assertFalse(prefs.isFirstTimeLaunch());
        assertEquals("push-1", prefs.GetGcmToken());
        assertTrue(prefs.ApnTokenRegistred());
    }
}
