/*
 * Signs a user in. The login button validates the typed user id and password and checks
 * connectivity. Then webservice_login posts them with the API key to the login endpoint through a
 * Volley queue. On a status of 1, the returned customer_data fields are saved in MyPrefs, which
 * Home and Scanning_rep_count read, and Home replaces this screen. Any other outcome shows a toast
 * and re-enables the button. While a request is in flight, the progress bar is shown and the
 * button is disabled so the request cannot be sent twice.
 */
package news.app.sandesh.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText txtUsername;
    EditText txtPassword;
    ProgressBar p1;
    Context context;
    private TextView text;
    private Button button;
    public MasterSetting mast = new MasterSetting();
    /**
     * Field initialisers run in order, so mast is already built when get_api is called here; the
     * value is sent as the api form field.
     */
    String API = mast.get_api();
    public Activity act;
    TextView txt_forgot, t2_msg, txt_signup;
    Button btnLogin, btnLogin_false;
    SharedPreferences sharedpreferences;

    /**
     * Filled from the inputs just before each request; the request itself uses the copies passed
     * into webservice_login.
     */
    public static String log_mob, log_pass;
    /**
     * Endpoint every login request posts to. It is a mutable static, so changing it affects all
     * later requests from any instance.
     */
    public static String URL = "https://newsapp.example/news/api_login.php";
    /**
     * Preference file and key names. Home and Scanning_rep_count read the same keys, so all three
     * must stay in step.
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

    View view;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        t2_msg = (TextView) findViewById(R.id.t2_msg);
        txt_forgot = (TextView) findViewById(R.id.txt_forgot);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        p1 = (ProgressBar) findViewById(R.id.prog_p1);
        p1.setVisibility(View.GONE);
        context = getApplicationContext();

        // One queue per activity instance, stopped again in onDestroy.
        queue = Volley.newRequestQueue(this);
        act = this;

        txtUsername.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });

        txt_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgot();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check1 = txtUsername.getText().toString();
                String check2 = txtPassword.getText().toString();

                // The user id is checked first, then the password, so only one error is shown per
                // tap. For example, "12345" (5 characters) is rejected before the password is
                // looked at, while "123456" with an empty password flags the password field.
                if (check1.length() < 6) {
                    txtUsername.setError(Html.fromHtml("User id is not in proper format"));
                    txtUsername.requestFocus();
                } else if (check2.length() < 1) {
                    txtPassword.setError(Html.fromHtml("Password can not blank"));
                    txtPassword.requestFocus();
                } else {
                    mast.toast_small(getApplicationContext(), "Login Processing");
                    p1.setVisibility(View.VISIBLE);
                    // The button is disabled only when a request will really be sent. When
                    // offline, the progress bar is hidden again and the button stays enabled.
                    if (mast.isOnline(context)) {
                        btnLogin.setEnabled(false);
                        p1.setVisibility(View.VISIBLE);
                        log_mob = check1;
                        log_pass = check2;
                        webservice_login(log_mob, log_pass, API);
                    } else {
                        mast.toast_small(getApplicationContext(), "No internet connectivity");
                        p1.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void openForgot() {
        Intent intent = new Intent(this, Forgot.class);
        startActivity(intent);
    }

    /**
     * Builds a form-encoded POST whose body comes from getParams and queues it. Volley calls the
     * listeners on the main thread, which is why they can touch views directly.
     */
    public void webservice_login(final String log_mob, final String log_pass, final String API) {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // status is compared as a string: "1" succeeds, "0" shows the server's
                            // message, and anything else is treated as malformed. A missing key
                            // throws and lands in the catch.
                            if (jsonObject.getString("status").equals("1")) {
                                JSONObject finalObject = jsonObject.getJSONObject("customer_data");

                                mast.toast_long(getApplicationContext(), "Welcome " + finalObject.getString("User_Name").toUpperCase());
                                p1.setVisibility(View.GONE);
                                btnLogin.setEnabled(true);

                                // Each getString below throws if its field is absent, which skips
                                // commit and leaves MyPrefs unchanged. Password is removed so no
                                // earlier stored value survives a new login.
                                SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(User_ID, finalObject.getString("User_ID"));
                                editor.putString(User_Name, finalObject.getString("User_Name"));
                                editor.remove(Password);
                                editor.putString(User_Type, finalObject.getString("User_Type"));
                                editor.putString(BranchID, finalObject.getString("BranchID"));
                                editor.putString(TownID, finalObject.getString("TownID"));
                                editor.putString(Address, finalObject.getString("Address"));
                                editor.putString(MobileNo, finalObject.getString("MobileNo"));
                                editor.putString(ActiveStatus, finalObject.getString("ActiveStatus"));
                                editor.commit();
                                // Finishing Login means Back from Home does not return to the
                                // login form.
                                Intent intent = new Intent(Login.this,Home.class);
                                startActivity(intent);
                                finish();
                            } else if (jsonObject.getString("status").equals("0")) {
                                mast.toast_small(getApplicationContext(), jsonObject.getString("message"));
                                p1.setVisibility(View.GONE);
                                btnLogin.setEnabled(true);
                                txtUsername.requestFocus();
                            } else {
                                mast.toast_small(getApplicationContext(), "Error in parsing data");
                                p1.setVisibility(View.GONE);
                                btnLogin.setEnabled(true);
                                txtUsername.requestFocus();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mast.toast_small(getApplicationContext(), e.getMessage());
                            p1.setVisibility(View.GONE);
                            btnLogin.setEnabled(true);
                            txtUsername.requestFocus();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network failures, timeouts and error HTTP statuses arrive here, and the form is
                // restored the same way as for a rejected login.
                mast.toast_small(getApplicationContext(), "Error from server" + error.getMessage());
                p1.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                txtUsername.requestFocus();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent to the endpoint: the api key, mobile (the typed user id), pass,
                // and a fixed device value.
                Map<String, String> params = new HashMap<String, String>();
                params.put("api", API);
                params.put("mobile", log_mob);
                params.put("pass", log_pass);
                params.put("device", "android");
                // Log the request without the API key and password
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("api");
                logged.remove("pass");
                Log.e("param", "" + logged);
                return params;
            }
        };

        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier;
        // a retry resends the same POST.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no queued login is sent after the screen is
        // gone.
        queue.stop();
        super.onDestroy();
    }
}
