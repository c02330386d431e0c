/*
 * Shows the signed-in user's name, today's date and a total scan count fetched from the scan-count
 * endpoint. onCreate checks connectivity and reads the user from the MyPrefs preferences that
 * Login writes. Then webservice_scancount posts the user id with the API key through a Volley
 * queue and fills txt_scan when the reply arrives. Exit and Back both return to Home and finish
 * this screen. The queue is stopped in onDestroy, so no further queued request is dispatched after
 * that.
 */
package news.app.sandesh.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Scanning_rep_count extends AppCompatActivity {
    Button Btn_exit, Btn_rep;
    Context context;
    TextView txt_name, txt_todaydt, txt_scan;
    public MasterSetting mast = new MasterSetting();
    /**
     * mast is initialised first, so get_api can run in this field initialiser.
     */
    String API = mast.get_api();

    SharedPreferences sharedpreferences;
    /**
     * Same preference file and keys as Login and Home; only User_Name and User_ID are read here.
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

    RequestQueue queue;
    /**
     * Set in onCreate from the stored user id before the request is made.
     */
    public static String log_user;
    /**
     * Endpoint for the scan count; a mutable static shared by all instances.
     */
    public static String URL = "https://newsapp.example/news/api_scancount.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_rep_count);

        context = getApplicationContext();
        queue = Volley.newRequestQueue(this);

        Btn_exit = (Button) findViewById(R.id.btn_exit);
        Btn_exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens a new Home and finishes this screen instead of relying on the back stack,
                // since Home finished itself when it opened this report.
                Intent intent = new Intent(Scanning_rep_count.this, Home.class);
                startActivity(intent);
                finish();
            }
        });

        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Null active network info means offline, so the user is sent to SplashScreen and this
        // screen is finished.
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
                String log_name = preferences.getString(User_Name, "");
                // A missing key gives an empty user id, which is still sent to the server.
                String log_user = preferences.getString(User_ID, "");

                txt_name = (TextView) findViewById(R.id.txt_name);
                txt_name.setText("User Name : " + log_name.toUpperCase());

                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);
                // The pattern gives a two-digit day, the month abbreviation in the default locale
                // and a four-digit year, joined by hyphens.
                DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = df.format(currentTime);
                txt_todaydt = (TextView) findViewById(R.id.txt_todaydt);
                txt_todaydt.setText(formattedDate);

                // The local log_user shadows the static field, so the value is copied into the
                // static explicitly before the request.
                Scanning_rep_count.log_user = log_user;
                webservice_scancount(Scanning_rep_count.log_user,API);
            }
            catch (Exception ex)
            {
                // Any failure while reading preferences, formatting the date or queuing the
                // request sends the user to SplashScreen without finishing this screen.
                Intent intent = new Intent(this, SplashScreen.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Posts log_user, the API key and a device tag. Volley delivers the reply on the main thread,
     * so the listener updates txt_scan directly.
     */
    public void webservice_scancount(final String log_user, final String API)
    {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On status "1", customer_data holds the count itself and is shown as
                            // text. "0" shows the server's message. Any other status, or a reply
                            // that is not JSON or lacks a key, ends in a toast and leaves the
                            // count blank.
                            if (jsonObject.getString("status").equals("1")) {
                                txt_scan = (TextView) findViewById(R.id.txt_scan);
                                txt_scan.setText("Total Scan : " + jsonObject.getString("customer_data"));
                            }
                            else if (jsonObject.getString("status").equals("0")) {
                                mast.toast_small(getApplicationContext(), jsonObject.getString("message"));
                            }
                            else {
                                mast.toast_small(getApplicationContext(), "Error in parsing data");
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            mast.toast_small(getApplicationContext(), e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Covers network failure, timeout and error HTTP statuses; only a toast is shown
                // and the count stays blank.
                mast.toast_small(getApplicationContext(), "Error from server" + error.getMessage());
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("api", API);
                params.put("log_user", log_user);
                params.put("device", "android");
                // Log the request without the API key
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("api");
                Log.e("param", "" + logged);
                return params;
            }
        };

        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    @Override
    public void onBackPressed() {
        // Back runs the default finish and also starts a fresh Home, since Home finished itself
        // before opening this screen.
        super.onBackPressed();
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }
}
