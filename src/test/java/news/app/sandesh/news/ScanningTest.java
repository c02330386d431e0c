/*
 * Drives the survey form, Scanning, against ApiStub. Each test reaches the form through a real
 * login and Home, then waits for the area spinner, which the form fills from the server for the
 * user's town. Choosing an area loads its sub-areas and choosing a sub-area loads its hawkers,
 * each over the network, so choose waits for the next list's count after every selection. The
 * tests cover the newspaper check boxes, the chained lists, a saved survey and the fields it
 * posts, a refused and a failed save, the required-field checks, and the mobile and date-of-birth
 * inputs.
 */
package news.app.sandesh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanningTest extends AppTest {
    /** Opens the survey from Home, once the areas of the user's town are listed. */
    static Scanning survey() throws Exception {
        Home home = home();
        home.findViewById(R.id.btn_scan).performClick();
        Scanning form = next(home, Scanning.class);
        // 3 is the count this user's town gives with the seed data. Waiting on the count, not on a
        // fixed delay, lets the area request finish before any test acts.
        await(() -> spinner(form, R.id.sp_Area_Id).getCount() == 3);
        return form;
    }

    static Spinner spinner(Scanning form, int id) {
        return (Spinner) form.findViewById(id);
    }

    /** Chooses an item as a person would, then waits until the list that it fills holds the given count. */
    static void choose(Scanning form, int id, int position, int listId, int listed) throws Exception {
        // The listener that loads the next list, and that list's network answer, both complete
        // while await runs the looper.
        spinner(form, id).setSelection(position, false);
        await(() -> spinner(form, listId).getCount() == listed);
    }

    static void type(Scanning form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    @Test
    public void npClearsAndDisablesTheOtherPapers() throws Exception {
        Scanning form = survey();
        CheckBox ak = (CheckBox) form.findViewById(R.id.chk_AK);
        CheckBox np = (CheckBox) form.findViewById(R.id.chk_NP);
        // AK is ticked first so the test can see NP untick it as well as disable it.
        ak.setChecked(true);
        np.setChecked(true);
        assertFalse(ak.isChecked());
        assertFalse(ak.isEnabled());
        np.setChecked(false);
        // Unchecking NP enables the other papers again; whether AK gets its tick back is not
        // checked.
        assertTrue(ak.isEnabled());
    }

    @Test
    public void listsAreasThenSubAreasThenHawkersWithTheirMobile() throws Exception {
        Scanning form = survey();
        assertEquals("Karamsad", spinner(form, R.id.sp_Area_Id).getItemAtPosition(2).toString());
        choose(form, R.id.sp_Area_Id, 1, R.id.sp_SubArea_Id, 3);
        assertEquals("Mota Bazar", spinner(form, R.id.sp_SubArea_Id).getItemAtPosition(2).toString());
        choose(form, R.id.sp_SubArea_Id, 1, R.id.sp_hawker, 3);
        // Choosing a hawker loads no new list, so waiting on its own count of 3 only lets the
        // selection settle before the mobile field is read.
        choose(form, R.id.sp_hawker, 2, R.id.sp_hawker, 3);
        assertEquals("Suresh Paper Stall", spinner(form, R.id.sp_hawker).getSelectedItem().toString());
        // The mobile field is filled from the chosen hawker, not typed.
        assertEquals("9898022222", ((EditText) form.findViewById(R.id.et_Hawker_mb)).getText().toString());
    }

    /** Fills every required field of the survey for the reader with the given mobile. */
    static void fill(Scanning form, String mobile) throws Exception {
        // The same chain as above: the area at index 1, then the sub-area at index 1, each waited
        // for.
        choose(form, R.id.sp_Area_Id, 1, R.id.sp_SubArea_Id, 3);
        choose(form, R.id.sp_SubArea_Id, 1, R.id.sp_hawker, 3);
        ((CheckBox) form.findViewById(R.id.chk_GS)).setChecked(true);
        // Index 2 and index 1 are posted as 26-35 and 1, as the save test's expected string shows.
        spinner(form, R.id.sp_AgeGroup).setSelection(2);
        spinner(form, R.id.sp_NoOfRoom).setSelection(1);
        type(form, R.id.et_NameofReader, "Meena Desai");
        type(form, R.id.et_MobileNo, mobile);
        type(form, R.id.et_Address1, "12");
        type(form, R.id.et_Address2, "Shanti Park");
        type(form, R.id.et_Address3, "Nana Bazar");
        type(form, R.id.et_Pincode, "388120");
    }

    @Test
    public void savedSurveyIsStoredAndOpensTheReport() throws Exception {
        Scanning form = survey();
        fill(form, "9099012345");
        form.findViewById(R.id.btn_Save).performClick();
        // peek leaves the report's intent in place, so next below can still take it.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);

        // Index 0 is this survey, since every test starts with an empty list. Town 1, area 11 and
        // sub-area 111 come from the entries at index 1. Gender arrives as Male although fill sets
        // none, so Male is the form's default.
        Map<String, String> saved = stub.surveys().get(0);
        assertEquals("Meena Desai|9099012345|1|11|111|26-35|1|Male|501|1|0",
                String.join("|", saved.get("st_NameofReader"), saved.get("st_MobileNo"), saved.get("st_Town_Id"), saved.get("st_Area_Id"),
                        saved.get("st_SubArea_Id"), saved.get("st_AgeGroup"), saved.get("st_NoOfRoom"), saved.get("st_Gender"),
                        saved.get("st_MREUser_ID"), saved.get("st_Chk_GS"), saved.get("st_Chk_AK")));
        Scanning_rep_count report = next(form, Scanning_rep_count.class);
        // The report now counts this user's one saved survey.
        await(() -> ((TextView) report.findViewById(R.id.txt_scan)).getText().toString().equals("Total Scan : 1"));
    }

    @Test
    public void refusedOrFailedSaveLetsTheUserRetryOrLeave() throws Exception {
        Scanning form = survey();
        fill(form, "9099012345");
        // A survey with the same mobile makes ApiStub answer status 0, with the mobile as value.
        // The toast shows that value, not the message.
        stub.surveys().add(Collections.singletonMap("st_MobileNo", "9099012345"));
        form.findViewById(R.id.btn_Save).performClick();
        // Save is enabled again only once the answer is handled, so its state marks the end of the
        // round trip.
        await(() -> form.findViewById(R.id.btn_Save).isEnabled());
        assertEquals("9099012345", ShadowToast.getTextOfLatestToast());
        // After a refusal the form offers Go back and hides its progress bar.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_Goback).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.prog_p1).getVisibility());

        // With the tunnel closed, the second save fails to connect instead of being refused.
        stub.stop();
        form.findViewById(R.id.btn_Save).performClick();
        await(() -> form.findViewById(R.id.btn_Save).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error from server"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_Goback).getVisibility());
    }

    @Test
    public void saveWithARequiredFieldEmptySendsNothing() throws Exception {
        Scanning form = survey();
        // With nothing filled, the newspaper check comes first; once NP is ticked, the area check
        // is next.
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals("Select News Paper", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.chk_NP)).setChecked(true);
        form.findViewById(R.id.btn_Save).performClick();
        assertEquals("Select Area", ShadowToast.getTextOfLatestToast());
        // Failed checks leave Save enabled and send no request.
        assertTrue(form.findViewById(R.id.btn_Save).isEnabled());
        assertTrue(stub.surveys().isEmpty());
    }

    @Test
    public void mobileStopsAtTenDigitsAndDobComesFromItsPicker() throws Exception {
        Scanning form = survey();
        EditText mobile = (EditText) form.findViewById(R.id.et_MobileNo);
        // Appends one digit at a time, as typing does, so every change passes through the field's
        // input handling. The eleventh digit is dropped and the error is set.
        for (char digit : "90990123456".toCharArray()) {
            mobile.append(String.valueOf(digit));
        }
        assertEquals("9099012345", mobile.getText().toString());
        assertEquals("Mobile is not more then 10 digit", mobile.getError().toString());

        form.findViewById(R.id.et_DOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January. The field shows month/day/year, which gives
        // 01/15/1990.
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/15/1990", ((EditText) form.findViewById(R.id.et_DOB)).getText().toString());
    }
}
