/*
 * Main menu after login. It reads the signed-in user's details from the MyPrefs shared preferences
 * that Login writes and shows them. It offers buttons to scan, to view the scan-count report, or
 * to log out. Each navigation button starts the next activity and finishes this one, so Home is
 * not left on the back stack. On creation it first checks connectivity; with no active network it
 * shows a toast and sends the user back to SplashScreen. Back must be pressed twice within two
 * seconds to leave.
 */
package news.app.sandesh.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Home extends AppCompatActivity {
    Button btn_Exit;
    Button btn_Scan;
    Button Btn_rep;
    TextView txt_name, txt_userid, txt_Mobile;
    public MasterSetting mast = new MasterSetting();

    SharedPreferences sharedpreferences;
    /**
     * These key names must match the ones Login writes. The same set is repeated in Login and
     * Scanning_rep_count, so a renamed key has to change in all three.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String User_ID = "User_ID";
    public static final String User_Name = "User_Name";
    public static final String Password = "Password";
    public static final String User_Type = "User_Type";
    public static final String BranchID = "BranchID";
    public static final String TownID = "TownID";
    public static final String Address = "Address";
    public static final String MobileNo = "MobileNo";
    public static final String ActiveStatus = "ActiveStatus";

    /**
     * Set by the first Back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        btn_Exit = (Button) findViewById(R.id.btn_exit);
        btn_Exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logging out clears every key in MyPrefs, not just the user id. It then returns
                // to SplashScreen and finishes, so Back cannot reopen Home.
                SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                Intent intent = new Intent(Home.this, SplashScreen.class);
                startActivity(intent);
                finish();
            }
        });

        btn_Scan = (Button) findViewById(R.id.btn_scan);
        btn_Scan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Home.this, Scanning.class);
                startActivity(intent);
                finish();
            }
        });

        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so null counts as offline,
        // the same as a network that is neither connected nor connecting.
        if (netInfo == null || !netInfo.isConnectedOrConnecting())
        {
            mast.toast_small(getApplicationContext(),"No internet connectivity");
            Intent intent = new Intent(this, SplashScreen.class);
            startActivity(intent);
            finish();
        }
        else {
            try {
                SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                // Missing keys fall back to empty strings, so a user with no stored login sees
                // blank values after the labels rather than an error.
                String log_user = preferences.getString(User_ID, "");
                String log_name = preferences.getString(User_Name, "");
                String log_mob = preferences.getString(MobileNo, "");

                txt_name = (TextView) findViewById(R.id.txt_name);
                txt_name.setText("User Name : " + log_name.toUpperCase());

                txt_userid = (TextView) findViewById(R.id.txt_userid);
                txt_userid.setText("User Id : " + log_user);

                txt_Mobile = (TextView) findViewById(R.id.txt_Mobile);
                txt_Mobile.setText("Mobile No.: " + log_mob);
            }
            catch (Exception ex)
            {
                // On any failure while filling the labels, SplashScreen is started; this activity
                // is not finished here.
                Intent intent = new Intent(this, SplashScreen.class);
                startActivity(intent);
            }
        }

        Btn_rep = (Button) findViewById(R.id.btn_report);
        Btn_rep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Home.this, Scanning_rep_count.class);
                startActivity(intent);
                finish();
            }
        });
    }



    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        // The first press arms the flag, shows a warning and schedules the reset. For example,
        // presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast
        // twice.
        this.doubleBackToExitPressedOnce = true;
        mast.toast_long(getApplicationContext(),"Please click BACK again to exit");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
