/*
 * Drives a subscriber-survey form: the user picks an area, then a sub area, then a hawker, enters
 * reader details and ticks newspapers, and the whole entry is posted to a server. Area lists load
 * from the server in a chain: onCreate calls fill_area with the town stored in preferences,
 * choosing an area calls fill_subarea, and choosing a sub area calls fill_hawker. Each spinner
 * listener writes the chosen id into a label, and Save reads the ids back from those labels. Save
 * checks the fields in a fixed order, copies them into static fields and passes them to
 * webservice_scanning. That request either moves on to Scanning_rep_count or turns the Save
 * controls back on.
 */
package news.app.sandesh.news;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every network call goes through the one Volley queue made in onCreate, and every callback
 * updates the views directly.
 */
public class Scanning extends AppCompatActivity {

    /**
     * POST endpoints for the area, sub area and hawker lists, used by fill_area, fill_subarea and
     * fill_hawker.
     */
    public static String URL_area = "https://news-scan.example/app/api_area.php";
    public static String URL_subarea = "https://news-scan.example/app/api_subarea.php";
    public static String URL_hawker = "https://news-scan.example/app/api_hawker.php";

    /**
     * Input fields; the four phone and pin fields also get length-limiting watchers in onCreate.
     */
    EditText NameofReader, MobileNo, Address1, Address2, Address3, Pincode, Alternate_Number, DOB, AnniversaryDate, Hawker_mb;
    /**
     * Area_Id, SubArea_Id and Hawker_Id hold Area or Hawker items whose id 0 marks a placeholder
     * row; AgeGroup and NoOfRoom are read by their item text.
     */
    private Spinner Area_Id, SubArea_Id, Hawker_Id, NoOfRoom, AgeGroup;
    /**
     * Newspaper choices sent as "1" or "0" flags; Chk_NP clears and locks all the others while it
     * is ticked.
     */
    CheckBox Chk_AK, Chk_DB, Chk_GS, Chk_KM, Chk_NGS, Chk_OT, Chk_SD, Chk_NP;
    Button btn_save, btn_goback;
    RelativeLayout rel1;
    /**
     * lbl_Area, lbl_Subarea and lbl_Hawker hold the selected ids as text, so "0" in them means a
     * placeholder is selected; Save reads ids only from these labels.
     */
    TextView t1_msg, t2_msg, lbl_Area, lbl_Subarea, lbl_Hawker;
    RadioButton selectedGender;
    View view;
    SharedPreferences sharedpreferences;
    /**
     * Preference file name and keys; TownID and User_ID are only read here, with "" when absent.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String TownID = "TownID";
    public static final String User_ID = "User_ID";


    /**
     * Application context, used for list adapters built inside callbacks where the activity
     * reference is not the enclosing this.
     */
    Context context;
    ProgressBar p1;
    /**
     * Helper for the connectivity check, toasts and the api value sent with every request.
     */
    public MasterSetting mast = new MasterSetting();
    /**
     * Endpoint that receives the finished survey entry in webservice_scanning.
     */
    public static String URL = "https://news-scan.example/app/api_scanning.php";
    /**
     * Worked out once when the activity is built and sent as the "api" parameter of all four
     * requests.
     */
    String API = mast.get_api();
    /**
     * Created in onCreate and stopped in onDestroy, so requests may only be added between the two.
     */
    RequestQueue queue;
    static Spinner spinner;

    /**
     * Static copies of the validated form values, filled by the Save handler just before the
     * upload; they keep the last submitted values after the activity is gone.
     */
    public static String st_Town_Id, st_Area_Id;
    public static String st_MobileNo, st_Hawker_Id;
    public static String st_SubArea_Id, st_MREUser_ID;

    public static String st_Chk_AK,
            st_Chk_DB,
            st_Chk_GS,
            st_Chk_KM,
            st_Chk_NGS,
            st_Chk_OT,
            st_Chk_SD,
            st_Chk_NP,
            st_NameofReader,
            st_AgeGroup,
            st_Gender,
            st_NoOfRoom,
            st_Address1,
            st_Address2,
            st_Address3,
            st_Pincode,
            st_DOB,
            st_Alternate_Number,
            st_AnniversaryDate;
    /**
     * Gender choice; Save reads the label text of the checked button.
     */
    RadioGroup radioGroup;

    /**
     * Binds all views, sets up the watchers and listeners, and starts the area load last, so that
     * the area spinner's listener already exists when the server list arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);

        rel1 = (RelativeLayout) findViewById(R.id.relchk1);
        NameofReader = (EditText) findViewById(R.id.et_NameofReader);
        MobileNo = (EditText) findViewById(R.id.et_MobileNo);
        Address1 = (EditText) findViewById(R.id.et_Address1);
        Address2 = (EditText) findViewById(R.id.et_Address2);
        Address3 = (EditText) findViewById(R.id.et_Address3);
        Pincode = (EditText) findViewById(R.id.et_Pincode);
        Alternate_Number = (EditText) findViewById(R.id.et_Alternate_Number);
        DOB = (EditText) findViewById(R.id.et_DOB);
        AnniversaryDate = (EditText) findViewById(R.id.et_AnniversaryDate);
        Hawker_mb = (EditText) findViewById(R.id.et_Hawker_mb);
        Area_Id = (Spinner) findViewById(R.id.sp_Area_Id);
        SubArea_Id = (Spinner) findViewById(R.id.sp_SubArea_Id);
        AgeGroup = (Spinner) findViewById(R.id.sp_AgeGroup);
        NoOfRoom = (Spinner) findViewById(R.id.sp_NoOfRoom);
        Hawker_Id = (Spinner) findViewById(R.id.sp_hawker);
        p1 = (ProgressBar) findViewById(R.id.prog_p1);
        radioGroup = (RadioGroup) findViewById(R.id.rd_Gender);


        Chk_AK = (CheckBox) findViewById(R.id.chk_AK);
        Chk_DB = (CheckBox) findViewById(R.id.chk_DB);
        Chk_GS = (CheckBox) findViewById(R.id.chk_GS);

        Chk_KM = (CheckBox) findViewById(R.id.chk_KM);
        Chk_NGS = (CheckBox) findViewById(R.id.chk_NGS);
        Chk_OT = (CheckBox) findViewById(R.id.chk_OT);
        Chk_SD = (CheckBox) findViewById(R.id.chk_SD);
        Chk_NP = (CheckBox) findViewById(R.id.chk_NP);


        t1_msg = (TextView) findViewById(R.id.t1_msg);
        t2_msg = (TextView) findViewById(R.id.t2_msg);
        lbl_Area = (TextView) findViewById(R.id.lbl_area);
        lbl_Subarea = (TextView) findViewById(R.id.lbl_subarea);
        lbl_Hawker = (TextView) findViewById(R.id.lbl_hawker);


        // Hidden until a Save passes validation; any failed upload hides it again.
        p1.setVisibility(View.GONE);

        context = getApplicationContext();
        // One queue for the activity's lifetime, shared by the list loads and the upload.
        queue = Volley.newRequestQueue(this);

        // Keeps the mobile number to at most 10 characters. The view tag holds the last accepted
        // text, and an overlong edit is rolled back to it.
        MobileNo.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with "1234567890" accepted, typing an 11th digit gives len 11; the text
                // is reset to the tagged 10 characters, which runs this watcher again with len 10
                // before the error is shown.
                int len = s.length();
                if (len < 10) {
                    MobileNo.setError(Html.fromHtml("Mobile is not less 10 digit"));
                }
                // Only texts of 10 characters or fewer become the rollback value, so the tag never
                // holds an overlong number.
                if (len <= 10) {
                    MobileNo.setTag(s.toString());
                }
                // A complete number moves focus to the alternate number field.
                if (s.length() == 10) {
                    Alternate_Number.requestFocus();
                }
                // The rollback setText runs this watcher again with a valid length, so it does not
                // loop.
                if (len > 10) {
                    MobileNo.setText((String) MobileNo.getTag());
                    MobileNo.setError(Html.fromHtml("Mobile is not more then 10 digit"));
                    MobileNo.requestFocus();
                }

            }
        });

        // Same 10-character limit and rollback as the mobile field, but with no focus jump and no
        // error once the text is too long.
        Alternate_Number.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (len < 10) {
                    Alternate_Number.setError(Html.fromHtml("Mobile is not less 10 digit"));
                }
                if (len <= 10) {
                    Alternate_Number.setTag(s.toString());
                }
                if (len > 10) {
                    Alternate_Number.setText((String) Alternate_Number.getTag());
                    Alternate_Number.requestFocus();
                }

            }
        });

        // Limits the pin code to 6 characters with the same tag rollback; a full 6-character code
        // moves focus to the hawker spinner.
        Pincode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (len < 6) {
                    Pincode.setError(Html.fromHtml("Not less 6 digit"));
                }
                if (len <= 6) {
                    Pincode.setTag(s.toString());
                }
                if (s.length() == 6) {
                    Hawker_Id.requestFocus();
                }
                if (len > 6) {
                    Pincode.setText((String) Pincode.getTag());
                    Pincode.requestFocus();
                }

            }
        });

        // Same 10-character limit for the hawker mobile, which the hawker spinner also fills or
        // clears.
        Hawker_mb.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (len < 10) {
                    Hawker_mb.setError(Html.fromHtml("Mobile is not less 10 digit"));
                }
                if (len <= 10) {
                    Hawker_mb.setTag(s.toString());
                }
                if (len > 10) {
                    Hawker_mb.setText((String) Hawker_mb.getTag());
                    Hawker_mb.requestFocus();
                }

            }
        });


        // Ticking the no-paper box unticks and disables the seven paper boxes, so a saved entry
        // never has both "no paper" and a paper flag set.
        Chk_NP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    Chk_AK.setEnabled(false);
                    Chk_DB.setEnabled(false);
                    Chk_GS.setEnabled(false);
                    Chk_KM.setEnabled(false);
                    Chk_NGS.setEnabled(false);
                    Chk_OT.setEnabled(false);
                    Chk_SD.setEnabled(false);
                    Chk_AK.setChecked(false);
                    Chk_DB.setChecked(false);
                    Chk_GS.setChecked(false);
                    Chk_KM.setChecked(false);
                    Chk_NGS.setChecked(false);
                    Chk_OT.setChecked(false);
                    Chk_SD.setChecked(false);


                }
                // Unticking only re-enables the boxes; papers cleared earlier stay unticked.
                if (!isChecked) {
                    Chk_AK.setEnabled(true);
                    Chk_DB.setEnabled(true);
                    Chk_GS.setEnabled(true);
                    Chk_KM.setEnabled(true);
                    Chk_NGS.setEnabled(true);
                    Chk_OT.setEnabled(true);
                    Chk_SD.setEnabled(true);

                }

            }
        });

        // Opens a picker at the last chosen birth date, or today at first; the listener writes the
        // result back into the field.
        DOB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DatePickerDialog dialog = new DatePickerDialog(Scanning.this, dobDateListener, dobCalendar
                        .get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH),
                        dobCalendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current time, so birth dates in the future cannot be
                // chosen.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });


        // Same picker flow for the anniversary date, with its own calendar and the same upper
        // limit of now.
        AnniversaryDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DatePickerDialog dialog = new DatePickerDialog(Scanning.this, anniversaryDateListener, anniversaryCalendar
                        .get(Calendar.YEAR), anniversaryCalendar.get(Calendar.MONTH),
                        anniversaryCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();

            }
        });


        // Returns to Home and finishes this screen, so Back from Home does not come back to a
        // half-filled form.
        btn_goback = (Button) findViewById(R.id.btn_Goback);
        btn_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Scanning.this, Home.class);
                startActivity(intent);
                finish();
            }
        });


        // Restore preferences
        final SharedPreferences shared = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        btn_save = (Button) findViewById(R.id.btn_Save);
        // Builds the submission. Values are read first, then checked one by one; the first failing
        // check focuses its field, shows a toast and stops without sending anything.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User and town ids come from preferences loaded elsewhere; "" is used when none
                // was saved.
                String User_Id = shared.getString(User_ID, "");
                // Gender is the text of whichever radio button is checked in the group.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                selectedGender = (RadioButton) findViewById(selectedId);
                String gender = selectedGender.getText().toString();

                String AK;
                String DB;
                String GS;
                String KM;
                String NGS;
                String OT;
                String SD;
                String NP;

                // Each checkbox becomes "1" when ticked and "0" otherwise, the format the upload
                // sends.
                if (Chk_AK.isChecked()) {
                    AK = "1";
                } else {
                    AK = "0";
                }
                if (Chk_DB.isChecked()) {
                    DB = "1";
                } else {
                    DB = "0";
                }
                if (Chk_GS.isChecked()) {
                    GS = "1";
                } else {
                    GS = "0";
                }
                if (Chk_KM.isChecked()) {
                    KM = "1";
                } else {
                    KM = "0";
                }
                if (Chk_NGS.isChecked()) {
                    NGS = "1";
                } else {
                    NGS = "0";
                }
                if (Chk_OT.isChecked()) {
                    OT = "1";
                } else {
                    OT = "0";
                }
                if (Chk_SD.isChecked()) {
                    SD = "1";
                } else {
                    SD = "0";
                }

                if (Chk_NP.isChecked()) {
                    NP = "1";
                } else {
                    NP = "0";
                }


                String NameofReader_s = NameofReader.getText().toString();
                String MobileNo_s = MobileNo.getText().toString();
                String Address1_s = Address1.getText().toString();
                String Address2_s = Address2.getText().toString();
                String Address3_s = Address3.getText().toString();
                String Pincode_s = Pincode.getText().toString();
                String Alternate_Number_s = Alternate_Number.getText().toString();
                String DOB_s = DOB.getText().toString();
                String AnniversaryDate_s = AnniversaryDate.getText().toString();
                // The town id is read again at Save time, not kept from the value used for
                // fill_area.
                String TownId = shared.getString(TownID, "");
                // Area, sub area and hawker ids come from the labels written by the spinner
                // listeners, not from the spinners themselves.
                String Area_Id_s = lbl_Area.getText().toString();
                String SubArea_Id_s = lbl_Subarea.getText().toString();
                // Age group and room count are sent as the selected item's display text.
                String AgeGroup_s = AgeGroup.getSelectedItem().toString();
                String NoOfRoom_s = NoOfRoom.getSelectedItem().toString();
                String Hawker_Id_s = lbl_Hawker.getText().toString();


                // With no connection nothing is validated or stored, and only a toast is shown.
                if (mast.isOnline(context)) {
                    {
                        // The static fields are overwritten as each check is reached, so after a
                        // failed check some hold new values and the rest keep those of an earlier
                        // Save.
                        st_Town_Id = TownId;
                        st_Chk_AK = AK;
                        st_Chk_DB = DB;
                        st_Chk_GS = GS;
                        st_Chk_KM = KM;
                        st_Chk_NGS = NGS;
                        st_Chk_OT = OT;
                        st_Chk_SD = SD;
                        st_Chk_NP = NP;

                        // Stops when every flag is "0"; ticking the no-paper box alone passes this
                        // check.
                        if (st_Chk_AK == "0" && st_Chk_DB == "0" && st_Chk_GS == "0" && st_Chk_KM == "0" && st_Chk_NGS == "0" && st_Chk_OT == "0" && st_Chk_SD == "0" && st_Chk_SD == "0" && st_Chk_NP == "0") {
                            mast.toast_small(getApplicationContext(), "Select News Paper");
                            return;
                        }

                        st_Area_Id = Area_Id_s;
                        // matches("0") is true only for exactly "0", the id of the "Select Area"
                        // and other placeholder rows.
                        if (st_Area_Id.matches("0")) {
                            Area_Id.requestFocus();
                            mast.toast_small(getApplicationContext(), "Select Area");
                            return;
                        }

                        st_SubArea_Id = SubArea_Id_s;
                        if (st_SubArea_Id.matches("0")) {
                            SubArea_Id.requestFocus();
                            mast.toast_small(getApplicationContext(), "Select Sub Area");
                            return;
                        }

                        st_NameofReader = NameofReader_s;
                        // matches("") is true only for empty text; a name made of spaces passes.
                        if (st_NameofReader.matches("")) {
                            NameofReader.requestFocus();
                            NameofReader.setError(Html.fromHtml("Enter Name"));
                            mast.toast_small(getApplicationContext(), "Enter Name");
                            return;
                        }

                        st_AgeGroup = AgeGroup_s;
                        if (st_AgeGroup.matches("")) {
                            AgeGroup.requestFocus();
                            mast.toast_small(getApplicationContext(), "Select Age Group");
                            return;
                        }

                        st_MobileNo = MobileNo_s;
                        if (st_MobileNo.matches("")) {
                            MobileNo.requestFocus();
                            MobileNo.setError(Html.fromHtml("Enter Mobile No"));
                            mast.toast_small(getApplicationContext(), "Enter Mobile No");
                            return;
                        }

                        // Date of birth, alternate number and anniversary date are optional and
                        // sent as typed or as picked.
                        st_DOB = DOB_s;


                        st_Address1 = Address1_s;
                        if (st_Address1.matches("")) {
                            Address1.requestFocus();
                            Address1.setError(Html.fromHtml("Enter House No"));
                            mast.toast_small(getApplicationContext(), "Enter House No");
                            return;
                        }

                        st_Address2 = Address2_s;
                        if (st_Address2.matches("")) {
                            Address2.requestFocus();
                            Address2.setError(Html.fromHtml("Enter Society"));

                            mast.toast_small(getApplicationContext(), "Enter Society");
                            return;
                        }

                        st_Address3 = Address3_s;
                        if (st_Address3.matches("")) {
                            Address3.requestFocus();
                            Address3.setError(Html.fromHtml("Enter Address"));
                            mast.toast_small(getApplicationContext(), "Enter Address");
                            return;
                        }

                        st_Pincode = Pincode_s;
                        if (st_Pincode.matches("")) {
                            Pincode.requestFocus();
                            Pincode.setError(Html.fromHtml("Enter Pin Code"));

                            mast.toast_small(getApplicationContext(), "Enter Pin Code");
                            return;
                        }

                        st_Alternate_Number = Alternate_Number_s;
                        st_AnniversaryDate = AnniversaryDate_s;

                        st_NoOfRoom = NoOfRoom_s;
                        if (st_NoOfRoom.matches("")) {
                            NoOfRoom.requestFocus();
                            mast.toast_small(getApplicationContext(), "Select Room");
                            return;
                        }
                        // The hawker id is not checked, so a placeholder selection sends "0".
                        st_Hawker_Id = Hawker_Id_s;
                        st_MREUser_ID = User_Id;
                        st_Gender = gender;

                        //user entered correct information then show Toast message
                        mast.toast_small(getApplicationContext(), "Processing....");

                        //disable button after click at least once
                        btn_save.setEnabled(false);
                        // The Save button stays disabled and Go Back stays hidden until
                        // webservice_scanning reports failure, which blocks a second submit while
                        // a request is in flight.
                        btn_goback.setVisibility(View.GONE);
                        p1.setVisibility(View.VISIBLE);

                        //request query to server
                        webservice_scanning(st_NameofReader, st_MobileNo, st_Address1, st_Address2, st_Address3
                                , st_Pincode, st_Area_Id, st_SubArea_Id, st_AgeGroup, st_NoOfRoom, st_MREUser_ID, st_Gender
                                , st_Chk_AK, st_Chk_DB, st_Chk_GS, st_Chk_KM
                                , st_Chk_NGS, st_Chk_OT, st_Chk_SD, st_Chk_NP, st_Hawker_Id, API, st_Alternate_Number, st_DOB, st_AnniversaryDate, st_Town_Id);
                    }
                } else {
                    // Offline, the form stays editable and Save can simply be pressed again.
                    mast.toast_small(getApplicationContext(), "No internet connectivity");
                }

            }
        });


        // Spinner Drop down elements
        List<Area> lables = new ArrayList<Area>();
        // Placeholder shown until fill_area replaces the adapter; its id 0 keeps the sub area
        // chain idle.
        lables.add(new Area("Updating....", 0));

        ArrayAdapter<Area> dataAdapter = new ArrayAdapter<Area>(this, android.R.layout.simple_spinner_item, lables);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Area_Id.setAdapter(dataAdapter);

        // Each area selection writes its id to lbl_Area, then either loads that area's sub areas
        // or resets the sub area spinner.
        Area_Id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {



            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Area value =  (Area) parent.getSelectedItem();
                int areaid = getSelectedArea(value);
                // The label is written before loading, so Save always sees the area currently
                // shown even while sub areas are still loading.
                lbl_Area.setText(String.valueOf(areaid));
                // Placeholder rows have id 0; a real area triggers fill_subarea, which replaces
                // the sub area adapter when the response arrives.
                if (areaid != 0) {
                    fill_subarea(String.valueOf(areaid), API);
                } else {
                    // Spinner Drop down elements
                    List<Area> lables = new ArrayList<Area>();
                    // Resetting the sub area spinner to a single id-0 row makes its own listener
                    // set lbl_Subarea to "0" and reset the hawker list as well.
                    lables.add(new Area("Select Area First....", 0));

                    ArrayAdapter<Area> dataAdapter = new ArrayAdapter<Area>(context, android.R.layout.simple_spinner_item, lables);

                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    SubArea_Id.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner Drop down elements
        List<Area> lables2 = new ArrayList<Area>();
        lables2.add(new Area("Select Area First....", 0));

        ArrayAdapter<Area> dataAdapter2 = new ArrayAdapter<Area>(this, android.R.layout.simple_spinner_item, lables2);

        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        SubArea_Id.setAdapter(dataAdapter2);

        // Mirrors the area listener one level down: writes the sub area id to lbl_Subarea, then
        // loads hawkers for it or resets the hawker spinner.
        SubArea_Id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {



            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Area value =  (Area) parent.getSelectedItem();
                int subareaid = getSelectedSubArea(value);
                lbl_Subarea.setText(String.valueOf(subareaid));
                // A real sub area id starts fill_hawker, which swaps in the hawker list when the
                // response arrives.
                if (subareaid != 0) {
                    fill_hawker(String.valueOf(subareaid),API);
                } else {

                    // Spinner Drop down elements
                    List<Hawker> lables = new ArrayList<Hawker>();
                    // Placeholder hawker with id 0, so the hawker listener writes "0" and clears
                    // the hawker mobile field.
                    lables.add(new Hawker("No Hawker (Select Sub Area)", 0, "0000000000"));

                    ArrayAdapter<Hawker> dataAdapter = new ArrayAdapter<Hawker>(context, android.R.layout.simple_spinner_item, lables);

                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    Hawker_Id.setAdapter(dataAdapter);
                    // Clears any mobile copied from an earlier hawker and leaves the field
                    // editable.
                    Hawker_mb.setText("");
                    Hawker_mb.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // Spinner Drop down elements
        List<Hawker> lables3 = new ArrayList<Hawker>();
        lables3.add(new Hawker("No Hawker (Select Sub Area)", 0, "0000000000"));

        ArrayAdapter<Hawker> dataAdapter3 = new ArrayAdapter<Hawker>(this, android.R.layout.simple_spinner_item, lables3);

        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Hawker_Id.setAdapter(dataAdapter3);

        // Writes the hawker id to lbl_Hawker and copies that hawker's mobile into Hawker_mb, or
        // clears it for the id-0 placeholder.
        Hawker_Id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Hawker value =  (Hawker) parent.getSelectedItem();
                int hawkerid =  getSelectedHawker(value);
                lbl_Hawker.setText(String.valueOf(hawkerid));
                // The mobile is copied only for real hawkers, so placeholder rows never fill the
                // mobile field.
                if (hawkerid != 0) {
                    String mb = getSelectedHawkerMobile(value);
                    Hawker_mb.setText(mb);
                } else {
                    Hawker_mb.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Starts the chain: the loaded area list replaces the placeholder adapter, and the
        // listeners above take over from there.
        fill_area(shared.getString(TownID, ""), API);
    }

    /**
     * Reads the area spinner's current item and passes it to displayArea, which returns its id.
     */
    public int getSelectedArea(Area area)
    {
        Area value =  (Area)Area_Id.getSelectedItem();
        return displayArea(value);
    }

    /**
     * Returns the item's id and toasts its name only for real areas, so placeholder rows give 0
     * with no toast.
     */
    private int displayArea(Area area)
    {
        String name = area.getName();
        int id = area.getId();

        if (id != 0) {
            mast.toast_small(getApplicationContext(), "Area : " + name);
        }

        return id;
    }

    /**
     * Same lookup for the sub area spinner, through displaySubArea.
     */
    public int getSelectedSubArea(Area area)
    {
        Area value =  (Area)SubArea_Id.getSelectedItem();
        return displaySubArea(value);
    }



    /**
     * Returns the sub area id, toasting the name only when the id is not 0.
     */
    private int displaySubArea(Area area)
    {
        String name = area.getName();
        int id = area.getId();

        if (id != 0) {
            mast.toast_small(getApplicationContext(), "Sub area : " + name);
        }
        return id;
    }

    /**
     * Same lookup for the hawker spinner, through displayHawker.
     */
    public int getSelectedHawker(Hawker hawker)
    {
        Hawker value =  (Hawker)Hawker_Id.getSelectedItem();
        return displayHawker(value);
    }

    /**
     * Returns the hawker id, toasting the name only when the id is not 0.
     */
    private int displayHawker(Hawker hawker)
    {
        String name = hawker.getName();
        int id = hawker.getId();

        if (id != 0) {
            mast.toast_small(getApplicationContext(), "Hawker : " + name);
        }

        return id;
    }

    /**
     * Reads the hawker spinner's current item and returns its mobile through displayHawkerMobile.
     */
    public String getSelectedHawkerMobile(Hawker hawker)
    {
        Hawker value =  (Hawker)Hawker_Id.getSelectedItem();
        return displayHawkerMobile(value);
    }

    /**
     * Called by the hawker listener only for non-zero ids, so placeholder mobiles are never copied
     * into the field.
     */
    private String displayHawkerMobile(Hawker hawker)
    {
        return hawker.getMobile();
    }

    /**
     * Besides the default back handling, opens Home and finishes, the same path as the Go Back
     * button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Scanning.this, Home.class);
        startActivity(intent);
        finish();
    }

    /**
     * Stops the queue's dispatchers before teardown, so no further queued requests are processed
     * once the activity ends.
     */
    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    /**
     * Each calendar starts at today and keeps the last picked date, so its picker reopens there.
     */
    Calendar dobCalendar = Calendar.getInstance();
    Calendar anniversaryCalendar = Calendar.getInstance();

    /**
     * Copies the picked date into dobCalendar and rewrites the DOB field from it.
     */
    DatePickerDialog.OnDateSetListener dobDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dobCalendar.set(Calendar.YEAR, year);
            dobCalendar.set(Calendar.MONTH, monthOfYear);
            dobCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDobLabel();
        }

    };


    /**
     * Same as the birth-date listener, for anniversaryCalendar and its field.
     */
    DatePickerDialog.OnDateSetListener anniversaryDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            anniversaryCalendar.set(Calendar.YEAR, year);
            anniversaryCalendar.set(Calendar.MONTH, monthOfYear);
            anniversaryCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateAnniversaryLabel();
        }

    };


    /**
     * Formats as month/day/year with US digits; the picker's month is zero-based like
     * Calendar.MONTH, so index 2 prints as "03".
     */
    private void updateDobLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        DOB.setText(sdf.format(dobCalendar.getTime()));

    }

    /**
     * Same MM/dd/yyyy format for the anniversary field, so both dates reach the server in one
     * format.
     */
    private void updateAnniversaryLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        AnniversaryDate.setText(sdf.format(anniversaryCalendar.getTime()));

    }

    /**
     * Posts the entry as form fields. On success it opens Scanning_rep_count and finishes; on
     * every other outcome it turns Save back on, shows Go Back and hides the progress bar.
     */
    public void webservice_scanning(final String st_NameofReader, final String st_MobileNo, final String st_Address1, final String st_Address2, final String st_Address3
            , final String st_Pincode, final String st_Area_Id, final String st_SubArea_Id, final String st_AgeGroup, final String st_NoOfRoom, final String st_MREUser_ID, final String st_Gender
            , final String st_Chk_AK, final String st_Chk_DB, final String st_Chk_GS, final String st_Chk_KM
            , final String st_Chk_NGS, final String st_Chk_OT, final String st_Chk_SD, final String st_Chk_NP, final String st_Hawker_Id, final String API, final String st_Alternate_Number,
                               final String st_DOB, final String st_AnniversaryDate, final String st_Town_Id) {
        // The parameters are final because the anonymous getParams reads them when Volley builds
        // the request body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Status "1" means the entry was accepted; the server's message is
                            // shown before moving on.
                            if (jsonObject.getString("status").equals("1")) {
                                mast.toast_long(getApplicationContext(), jsonObject.getString("message"));

                                Intent intent = new Intent(Scanning.this, Scanning_rep_count.class);

                                startActivity(intent);
                                finish();

                            } else if (jsonObject.getString("status").equals("0")) {
                                // Status "0" shows both the message and the "value" fields of the
                                // response.
                                mast.toast_small(getApplicationContext(), jsonObject.getString("message"));
                                mast.toast_long(getApplicationContext(), jsonObject.getString("value"));
                                btn_save.setEnabled(true);
                                btn_goback.setVisibility(View.VISIBLE);
                                p1.setVisibility(View.GONE);
                            } else {
                                // Any other status counts as an unreadable reply, and the form is
                                // restored for another try.
                                mast.toast_small(getApplicationContext(), "Error in parsing data");
                                btn_save.setEnabled(true);
                                btn_goback.setVisibility(View.VISIBLE);
                                p1.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Covers bad JSON and missing keys; the exception's message is shown
                            // and the form restored.
                            e.printStackTrace();
                            mast.toast_small(getApplicationContext(),  e.getMessage());
                            btn_save.setEnabled(true);
                            btn_goback.setVisibility(View.VISIBLE);
                            p1.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures and timeouts land here and restore the form the same way as a
                // rejected entry.
                error.printStackTrace();
                mast.toast_small(getApplicationContext(), "Error from server" + error.getMessage());
                btn_save.setEnabled(true);
                btn_goback.setVisibility(View.VISIBLE);
                p1.setVisibility(View.GONE);

            }
        }) {

            // Sends api and device along with every form value, under the same st_ names the
            // fields use.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("api", API);
                params.put("device", "android");

                params.put("st_NameofReader", st_NameofReader);
                params.put("st_MobileNo", st_MobileNo);
                params.put("st_Address1", st_Address1);
                params.put("st_Address2", st_Address2);
                params.put("st_Address3", st_Address3);
                params.put("st_Pincode", st_Pincode);
                params.put("st_Town_Id", st_Town_Id);
                params.put("st_Area_Id", st_Area_Id);
                params.put("st_SubArea_Id", st_SubArea_Id);
                params.put("st_AgeGroup", st_AgeGroup);
                params.put("st_NoOfRoom", st_NoOfRoom);
                params.put("st_MREUser_ID", st_MREUser_ID);
                params.put("st_Gender", st_Gender);

                params.put("st_Chk_AK", st_Chk_AK);
                params.put("st_Chk_DB", st_Chk_DB);
                params.put("st_Chk_GS", st_Chk_GS);
                params.put("st_Chk_KM", st_Chk_KM);
                params.put("st_Chk_NGS", st_Chk_NGS);
                params.put("st_Chk_OT", st_Chk_OT);
                params.put("st_Chk_SD", st_Chk_SD);
                params.put("st_Chk_NP", st_Chk_NP);
                params.put("st_Hawker_Id", st_Hawker_Id);

                params.put("st_Alternate_Number", st_Alternate_Number);
                params.put("st_DOB", st_DOB);
                params.put("st_AnniversaryDate", st_AnniversaryDate);

                return params;
            }
        };
        // Waits 30000 ms per attempt, using Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued requests run off the main thread; the listeners above run on it, so they may
        // touch the views.
        queue.add(stringRequest);
    }

    /**
     * Loads the areas for a town and replaces the area adapter; errors only toast and leave the
     * placeholder list in place.
     */
    public void fill_area(final String Town_id, final String API) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_area,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // customer_data comes back as text, so it is wrapped in an object
                            // under "profiles" to parse as a JSON array.
                            if (jsonObject.getString("status").equals("1")) {
                                JSONObject wrapper = new JSONObject("{'profiles':" + jsonObject.getString("customer_data") + "}");
                                JSONArray jsonArray = wrapper.getJSONArray("profiles");

                                // Spinner Drop down elements
                                List<Area> lables = new ArrayList<Area>();
                                // Every list starts with an id-0 row, so selecting a real area is
                                // a separate step that triggers the sub area load.
                                lables.add(new Area("Select Area", 0));
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject profile = jsonArray.getJSONObject(i);
                                    lables.add(new Area(profile.getString("Area_Name"), profile.getInt("Area_Id")));

                                }

                                ArrayAdapter<Area> dataAdapter = new ArrayAdapter<Area>(context, android.R.layout.simple_spinner_item, lables);

                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                // Swapping the adapter makes the area listener see the "Select
                                // Area" row, which resets the lower levels of the chain.
                                Area_Id.setAdapter(dataAdapter);


                            } else if (jsonObject.getString("status").equals("0")) {
                                // A "0" status shows the server's message and leaves the previous
                                // list untouched.
                                mast.toast_small(getApplicationContext(), jsonObject.getString("message"));
                            } else {
                                mast.toast_small(getApplicationContext(), "Error in parsing data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mast.toast_small(getApplicationContext(), e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                mast.toast_small(getApplicationContext(), "Error from server" + error.getMessage());

            }
        }) {
            // The town id is sent under Town_id along with the shared api and device values.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("api", API);
                params.put("Town_id", Town_id);
                params.put("device", "android");

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);


    }

    /**
     * Same load and parse flow as fill_area, for the sub areas of one area, sent as Area_id.
     */
    public void fill_subarea(final String Area_id, final String API) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_subarea,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("1")) {

                                JSONObject wrapper = new JSONObject("{'profiles':" + jsonObject.getString("customer_data") + "}");
                                JSONArray jsonArray = wrapper.getJSONArray("profiles");

                                // Spinner Drop down elements
                                List<Area> lables = new ArrayList<Area>();
                                // The leading id-0 row keeps the hawker list idle until a real sub
                                // area is chosen.
                                lables.add(new Area("Select Sub Area", 0));
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject profile = jsonArray.getJSONObject(i);
                                    lables.add(new Area(profile.getString("SubArea_Name"), profile.getInt("SubArea_Id")));

                                }

                                ArrayAdapter<Area> dataAdapter = new ArrayAdapter<Area>(context, android.R.layout.simple_spinner_item, lables);

                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                // The new adapter makes the sub area listener write "0" and reset
                                // the hawker list to its placeholder.
                                SubArea_Id.setAdapter(dataAdapter);


                            } else if (jsonObject.getString("status").equals("0")) {
                                mast.toast_small(getApplicationContext(), jsonObject.getString("message"));
                            } else {
                                mast.toast_small(getApplicationContext(), "Error in parsing data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mast.toast_small(getApplicationContext(), e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                mast.toast_small(getApplicationContext(), "Error from server" + error.getMessage());

            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("api", API);
                params.put("Area_id", Area_id);
                params.put("device", "android");

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);


    }

    /**
     * Same load and parse flow, for the hawkers of one sub area; each row also carries the
     * hawker's mobile number.
     */
    public void fill_hawker(final String SubArea_id, final String API) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_hawker,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("1")) {

                                JSONObject wrapper = new JSONObject("{'profiles':" + jsonObject.getString("customer_data") + "}");
                                JSONArray jsonArray = wrapper.getJSONArray("profiles");

                                // Spinner Drop down elements
                                List<Hawker> lables = new ArrayList<Hawker>();
                                // Placeholder hawker with id 0; the hawker listener clears the
                                // mobile field when it is selected.
                                lables.add(new Hawker("Select Hawker ", 0,"0000000000"));
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject profile = jsonArray.getJSONObject(i);
                                    // Each hawker row needs Hawker_Name, Hawker_Id and
                                    // Hawker_Number; a missing key drops to the catch, which
                                    // toasts and keeps the old list.
                                    lables.add(new Hawker(profile.getString("Hawker_Name"), profile.getInt("Hawker_Id"), profile.getString("Hawker_Number")));

                                }

                                ArrayAdapter<Hawker> dataAdapter = new ArrayAdapter<Hawker>(context, android.R.layout.simple_spinner_item, lables);

                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                // After the swap the listener sees the placeholder, so lbl_Hawker
                                // is "0" until a hawker is picked.
                                Hawker_Id.setAdapter(dataAdapter);

                            } else if (jsonObject.getString("status").equals("0")) {
                                mast.toast_small(getApplicationContext(), jsonObject.getString("message"));
                            } else {
                                mast.toast_small(getApplicationContext(), "Error in parsing data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mast.toast_small(getApplicationContext(), e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                mast.toast_small(getApplicationContext(), "Error from server" + error.getMessage());

            }
        }) {
            // Sends the sub area id as SubArea_id along with the shared api and device values.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("api", API);
                params.put("SubArea_id", SubArea_id);
                params.put("device", "android");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A fast change of sub area can leave two of these requests in flight, and whichever
        // answers last sets the list.
        queue.add(stringRequest);

    }


}
