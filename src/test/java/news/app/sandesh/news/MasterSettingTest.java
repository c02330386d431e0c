/*
 * Tests two MasterSetting checks. validEmail rejects an address without a domain, and null.
 * checkAndRequestPermissions, once the three SMS permissions are granted, asks for nothing and
 * returns true.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MasterSettingTest extends AppTest {
    @Test
    public void validEmailChecksTheAddress() {
        assertTrue(MasterSetting.validEmail("reader@example.com"));
        assertFalse(MasterSetting.validEmail("reader@"));
        assertFalse(MasterSetting.validEmail(null));
    }

    @Test
    public void grantedSmsPermissionsAreNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // SplashScreen's onCreate has already run the check, and with everything granted it
        // recorded no request.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.mast.checkAndRequestPermissions(splash, splash));
    }
}
