/*
 * Opens the report from Home. It checks the user, today's date and a scan count of zero fetched
 * from the server, and that both the exit button and Back lead to Home.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ReportTest extends AppTest {
    static String text(Scanning_rep_count report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUserTodayAndScanCountThenExitsToHome() throws Exception {
        Home home = home();
        home.findViewById(R.id.btn_report).performClick();
        Scanning_rep_count report = next(home, Scanning_rep_count.class);
        // Zero because ApiStub counts only this user's saved surveys, and each test starts with
        // none.
        await(() -> text(report, R.id.txt_scan).equals("Total Scan : 0"));
        assertEquals("User Name : RAMESH PATEL", text(report, R.id.txt_name));
        // Formatted in the JVM's default locale and time zone, so it matches only if the report
        // formats the same way; a run across midnight can differ.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(report, R.id.txt_todaydt));
        report.findViewById(R.id.btn_exit).performClick();
        next(report, Home.class);
        // next already popped the exit's intent, so this next sees only the one Back started.
        report.onBackPressed();
        next(report, Home.class);
    }
}
