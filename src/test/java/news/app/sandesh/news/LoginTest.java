/*
 * Drives Login end to end against ApiStub. It covers field validation before any request, the
 * offline toast, storing the profile on acceptance, the server's refusal message, a failed
 * connection, and the forgot-password link and its way back.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void refusesShortUserIdAndBlankPasswordOnTheField() throws Exception {
        Login login = start();
        // A five-digit id fails the format check on the field, before any request.
        login(login, "98250", "ramesh@1");
        assertEquals("User id is not in proper format", ((EditText) login.findViewById(R.id.txtUsername)).getError().toString());
        // The same screen is reused; the id now passes, so the blank password is the field that
        // gets the error.
        login(login, "9825012345", "");
        assertEquals("Password can not blank", ((EditText) login.findViewById(R.id.txtPassword)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineShowsNoInternet() throws Exception {
        Login login = start();
        // Only the network is cleared; the stub server still runs, so the toast can come only from
        // Login's own connectivity check.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(login, "9825012345", "ramesh@1");
        assertEquals("No internet connectivity", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void acceptedLoginStoresProfileAndOpensHome() throws Exception {
        Home home = home();
        SharedPreferences preferences = home.getSharedPreferences(Login.MyPREFERENCES, Context.MODE_PRIVATE);
        // Both values come from the seed user row that ApiStub returns as customer_data.
        assertEquals("501", preferences.getString(Login.User_ID, ""));
        assertEquals("1", preferences.getString(Login.TownID, ""));
        // The Password key exists on Login, but an accepted login leaves no value under it.
        assertFalse(preferences.contains(Login.Password));
        assertEquals("Welcome RAMESH PATEL", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoginShowsTheServerMessage() throws Exception {
        Login login = start();
        login(login, "9825012345", "wrong");
        // ApiStub refuses with status 0 and this message, and Login shows the message as it is.
        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverFailureShowsError() throws Exception {
        Login login = start();
        // Stopping closes the tunnel the proxy settings point at, so the request fails outright.
        // Only the prefix is checked, since the rest depends on the error.
        stub.stop();
        login(login, "9825012345", "ramesh@1");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error from server"));
    }

    @Test
    public void forgotLinkOpensForgotWhichLeadsBack() {
        Login login = start();
        login.findViewById(R.id.txt_forgot).performClick();
        Forgot forgot = next(login, Forgot.class);
        ((TextView) forgot.findViewById(R.id.btn_gotologin)).performClick();
        next(forgot, Login.class);
    }
}
