/*
 * Checks the app's start. The splash asks for RECEIVE_SMS, READ_SMS and SEND_SMS in that order and
 * then opens Login. The test walks Login's view tree and prints every visible text.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start, and the README's start command: it prints the screen that the launcher leads to. */
public class StartTest extends AppTest {
    @Test
    public void splashScreenAsksForSmsPermissionsThenOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS),
                Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        Login login = loginAfter(splash);
        System.out.println("SplashScreen leads to " + login.getClass().getSimpleName() + ", which shows:");
        print(login.getWindow().getDecorView());
    }

    static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so only what a user would see
        // is printed.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; a view with neither text nor hint prints
            // nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Depth-first, so lines come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
