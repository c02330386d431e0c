/*
 * Base for the app's Robolectric tests. Before each test it starts ApiStub on a free local port
 * and sends every HttpsURLConnection through it; after each test it stops it. Its static helpers
 * walk the app as a user would, from the splash through Login to Home. They move between
 * activities by taking the intent the shadow recorded and building the named activity with it, and
 * they wait for network answers by running the main looper in small steps.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiStub;

/** Runs the app from its launcher against the stand-in web APIs, which its https URLs reach through a proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ApiStub stub;

    @Before
    public void startStub() throws Exception {
        stub = new ApiStub("stubs/seed.tsv", "target/stub.p12");
        // Set before any connection opens, so that the app accepts the certificate ApiStub
        // presents for the real host names.
        HttpsURLConnection.setDefaultSSLSocketFactory(stub.tls().getSocketFactory());
        // These properties are global to the JVM and stopStub does not clear them; the next test's
        // startStub overwrites them.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // start(0) binds any free port, so runs do not clash over a fixed one.
        System.setProperty("https.proxyPort", String.valueOf(stub.start(0)));
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Shows the activity that the given one started, as the system would, and checks its class. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This pops the intent. If nothing was started it is null, and the next line fails the
        // test with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the same intent hands on its extras; setup takes the activity through
        // create, start and resume to visible.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper, where Volley hands on the answers, until the condition holds, then lays out what changed. */
    static void await(Callable<Boolean> done) throws Exception {
        // At most 400 rounds of 25 ms, about 10 s of real time. Sleeping gives Volley's threads
        // time to finish, and idleFor runs on the main looper what they posted.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // One more step after the condition holds lets the views settle. The last toast goes into
        // the failure message to show why the wait ran out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.call());
    }

    static Login start() {
        return loginAfter(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    /** Waits out the splash's delay and shows the Login screen that it opens. */
    static Login loginAfter(SplashScreen splash) {
        // Two seconds of looper time fires the splash's 2000 ms postDelayed runnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Login login = next(splash, Login.class);
        // Drops any other intent the splash recorded, so later checks on it start from an empty
        // queue.
        shadowOf(splash).clearNextStartedActivities();
        return login;
    }

    static void login(Login login, String userId, String password) throws Exception {
        ((EditText) login.findViewById(R.id.txtUsername)).setText(userId);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The wait ends once the button is enabled, whether the attempt was accepted, refused or
        // failed; if validation never disabled it, the wait ends at once.
        await(() -> login.findViewById(R.id.btnLogin).isEnabled());
    }

    /** Logs in from the app's start as the seed's first user. */
    static Home home() throws Exception {
        Login login = start();
        // ApiStub's login accepts these only if a seed user row has this MobileNo and Password.
        login(login, "9825012345", "ramesh@1");
        return next(login, Home.class);
    }
}
