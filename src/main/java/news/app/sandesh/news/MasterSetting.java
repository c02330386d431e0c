/*
 * Shared helpers that each activity uses through its own MasterSetting instance: short and long
 * toasts, the API key sent with every web request, a connectivity check, an email-format check and
 * an SMS permission check. None of the shown methods reads the context field; each takes the
 * Context it needs as an argument.
 */
package news.app.sandesh.news;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MasterSetting
{
    Context context;

    public void toast_small(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void toast_long(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Returns the value every activity sends as the api form field.
     */
    public String get_api(){
        return "YOUR_API_KEY";
    }
    /**
     * Static, though callers reach it through an instance. Null network info means no active
     * network and counts as offline.
     */
    public static boolean isOnline(Context cont)
    {
        ConnectivityManager cm =
                (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Null yields false; otherwise the whole sequence must match the platform's email address
     * pattern.
     */
    public static final boolean validEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    //condition to check permission list
    public boolean checkAndRequestPermissions(Context cont, Activity ctx) {
        // Returns true only when RECEIVE_SMS, READ_SMS and SEND_SMS are all granted. Otherwise it
        // asks for just the missing ones under request code 1 and returns false, and the answer
        // arrives later in the activity's onRequestPermissionsResult. For example, with only
        // READ_SMS granted, RECEIVE_SMS and SEND_SMS are requested.
        int SEND_SMS = ContextCompat.checkSelfPermission(cont, android.Manifest.permission.SEND_SMS);
        int RECEIVE_SMS = ContextCompat.checkSelfPermission(cont, Manifest.permission.RECEIVE_SMS);
        int READ_SMS = ContextCompat.checkSelfPermission(cont, Manifest.permission.READ_SMS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (RECEIVE_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }

        if (READ_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (SEND_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(ctx, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

}
