/*
 * Checks Home after a real login. It covers the profile lines shown, the scan and report buttons
 * opening Scanning and Scanning_rep_count, and exit clearing the shared preferences and returning
 * to the splash. It also checks that a missing network sends the user to the splash and that
 * closing takes two Back presses.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {
    @Test
    public void showsStoredProfileAndOpensScanAndReport() throws Exception {
        Home home = home();
        assertEquals("User Name : RAMESH PATEL", ((TextView) home.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("User Id : 501", ((TextView) home.findViewById(R.id.txt_userid)).getText().toString());
        assertEquals("Mobile No.: 9825012345", ((TextView) home.findViewById(R.id.txt_Mobile)).getText().toString());
        home.findViewById(R.id.btn_scan).performClick();
        next(home, Scanning.class);
        // Built with no intent, so this Home has only what the login stored in preferences.
        home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btn_report).performClick();
        next(home, Scanning_rep_count.class);
    }

    @Test
    public void exitClearsPreferencesAndGoesToSplash() throws Exception {
        Home home = home();
        home.findViewById(R.id.btn_exit).performClick();
        assertTrue(home.getSharedPreferences(Home.MyPREFERENCES, Context.MODE_PRIVATE).getAll().isEmpty());
        next(home, SplashScreen.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineGoesToSplash() throws Exception {
        Home online = home();
        // Home checks connectivity as it is created, so the new one below is built only after the
        // active network is cleared.
        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        next(Robolectric.buildActivity(Home.class).setup().get(), SplashScreen.class);
    }

    @Test
    public void backTwiceToLeave() throws Exception {
        Home home = home();
        // No looper time passes between the presses, so the first press only arms the exit and the
        // second finishes at once.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
