/*
 * Receives incoming SMS broadcasts and rebuilds the text from every PDU in the intent. It
 * rebroadcasts the text in-process, with action SMSBUZ and the text under the extra "message", for
 * a local receiver to pick up.
 */
package news.app.sandesh.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class MySMSBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        String body="";
        if(data!=null) {
            Object[] pdu = (Object[]) data.get("pdus");
            final SmsMessage[] message = new SmsMessage[pdu.length];
            // A long SMS arrives as several PDUs, and appending each body in order yields the
            // whole message.
            for (int i = 0; i < pdu.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
                body = body + message[i].getMessageBody();
            }
            Intent localIntent = new Intent("SMSBUZ");
            localIntent.putExtra("message", body);
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
        }
    }
}
