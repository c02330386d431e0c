/*
 * Sends a system SMS_RECEIVED broadcast with one text split over two PDUs. It checks that the
 * app's receiver joins the parts and relays the whole text exactly once, as a local SMSBUZ
 * broadcast with the text in its message extra. pdu packs each part's text by hand.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SmsTest extends AppTest {
    /** A 3GPP SMS-DELIVER PDU from +919825012345 whose text, of plain letters and digits, is packed in 7-bit septets. */
    static byte[] pdu(String text) {
        byte[] head = {0x00, 0x04, 0x0C, (byte) 0x91, 0x19, (byte) 0x89, 0x52, 0x10, 0x32, 0x54,
                0x00, 0x00, 0x62, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00, (byte) text.length()};
        // The body takes ceil(7n/8) bytes; for 9 characters that is 63 bits, so (63 + 7) / 8 = 8
        // bytes.
        byte[] pdu = new byte[head.length + (text.length() * 7 + 7) / 8];
        System.arraycopy(head, 0, pdu, 0, head.length);
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7i of the body. Its low bits go into the byte holding that
            // bit, shifted up by the bit's offset, and the byte cast drops whatever does not fit.
            int bit = i * 7, at = head.length + bit / 8;
            pdu[at] |= (byte) (text.charAt(i) << (bit % 8));
            // At offset 0 or 1 all 7 bits fit in one byte; from 2 up, the top bits spill into the
            // next byte. For i = 1 the start is bit 7, so one bit stays and the other six, shifted
            // down by 1, go to the next byte.
            if (bit % 8 > 1) {
                pdu[at + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return pdu;
    }

    @Test
    public void incomingSmsIsRelayedLocallyAsSmsbuzOnceWhole() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> relayed = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("SMSBUZ"));

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu("Your OTP "), pdu("is 4821")});
        context.sendBroadcast(sms);
        // Local broadcasts are delivered through the main looper, so it is idled before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Your OTP is 4821]", relayed.toString());
    }
}
