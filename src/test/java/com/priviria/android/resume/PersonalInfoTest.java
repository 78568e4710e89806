/*
 * Tests the Personal Details screen: loading the member's values, changing them through pickers,
 * the salary screen and the date dialog, and saving to the backend. It also covers the birth date
 * limits, clearing a date on the availability screen, and a refused save. The tests that use
 * Personal Details start from openLoaded, which waits until the first name has arrived, so later
 * reads see loaded values.
 */
package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.priviria.android.R;
import com.priviria.android.ui.activity.DateofAvailabilityActivity;
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.PersonalInfoActivity;
import com.priviria.android.ui.activity.SalaryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class PersonalInfoTest extends ResumeTest {

    /** Personal Details with the member's details loaded. */
    private static PersonalInfoActivity openLoaded() {
        PersonalInfoActivity personal = openSection(0, PersonalInfoActivity.class);
        // The details load after the screen opens, and the first name is the marker that they have
        // arrived.
        waitFor("the personal details", () -> text(personal, R.id.personal_firstname_edittext).equals("Tai Man"));
        return personal;
    }

    @Test
    public void loadEditAndSave() throws Exception {
        PersonalInfoActivity personal = openLoaded();
        assertEquals("Mr.", text(personal, R.id.personal_salutation_selected_textview));
        assertEquals("Male", text(personal, R.id.personal_gender_selected_textview));
        assertEquals("15/04/1992", text(personal, R.id.personal_birthday_selected_textview));
        assertEquals("Bachelor's Degree", text(personal, R.id.personal_qualification_selected_textview));
        assertEquals("3-5 Years", text(personal, R.id.personal_expericence_selected_textview));
        assertEquals("25000", text(personal, R.id.personal_salary_selected_textview));

        // Position 5 of the experience picker reads Over 10 Years and is saved at the backend as
        // WorkingExp 6.
        pick(personal, R.id.personal_expericence_linearlayout, 5);
        assertEquals("Over 10 Years", text(personal, R.id.personal_expericence_selected_textview));
        personal.findViewById(R.id.personal_salary_linearlayout).performClick();
        SalaryActivity salary = openStarted(SalaryActivity.class);
        // Negotiable comes back as the salary and is saved at the backend as Salary 0.
        salary.findViewById(R.id.salary_negotiable_textview).performClick();
        salary.findViewById(R.id.salary_save_button).performClick();
        returnResult(personal, salary);
        assertEquals("Negotiable", text(personal, R.id.personal_salary_selected_textview));
        personal.findViewById(R.id.personal_birthday_linearlayout).performClick();
        // The date dialog opens on the current birth date, 15/04/1992, with the month one-based as
        // 4.
        assertEquals(15, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_day_picker)).getValue());
        assertEquals(4, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_month_picker)).getValue());
        pickDate(20, 5, 1990);
        assertEquals("20/05/1990", text(personal, R.id.personal_birthday_selected_textview));
        type(personal, R.id.personal_firstname_edittext, "Siu Ming");

        personal.findViewById(R.id.personal_save_button).performClick();
        confirmDialog("Personal info saved.");
        assertTrue(personal.isFinishing());
        JSONObject m = member();
        assertEquals("Siu Ming", m.getString("FirstName"));
        assertEquals("6", m.getString("WorkingExp"));
        assertEquals("0", m.getString("Salary"));
        assertEquals("20/05/1990", m.getString("Birth"));
    }

    @Test
    public void birthdateInTheFutureOrUnder18IsRefused() {
        PersonalInfoActivity personal = openLoaded();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; on 7 March the prefix is 07/03/.
        String day = String.format("%02d/%02d/", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1);
        int year = today.get(Calendar.YEAR);

        personal.findViewById(R.id.personal_birthday_linearlayout).performClick();
        // A birth date next year is refused, and the field falls back to today's date.
        pickDate(1, 1, year + 1);
        assertEquals("The day of birth should not larger than today.", dialogMessage());
        assertEquals(day + year, text(personal, R.id.personal_birthday_selected_textview));

        personal.findViewById(R.id.personal_birthday_linearlayout).performClick();
        // Ten years old is under 18, so the field is set to today's day and month 18 years back.
        pickDate(1, 1, year - 10);
        assertEquals("The day of birth should not smaller than 18 year olds.", dialogMessage());
        assertEquals(day + (year - 18), text(personal, R.id.personal_birthday_selected_textview));

        personal.findViewById(R.id.personal_birthday_linearlayout).performClick();
        // Clear in the birth date dialog keeps the date chosen before.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_clear_button).performClick();
        assertEquals(day + (year - 18), text(personal, R.id.personal_birthday_selected_textview));
    }

    @Test
    public void clearingTheAvailabilityDateLeavesNothingChosen() {
        // The availability screen is opened directly with the extras no 3 and a date, not through
        // Personal Details.
        DateofAvailabilityActivity availability = open(new Intent(application(), DateofAvailabilityActivity.class)
                .putExtra("no", 3).putExtra("date", "05/03/2030"));
        availability.findViewById(R.id.date_after_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_clear_button).performClick();
        assertEquals("DD/MM/YYYY", text(availability, R.id.date_after_textview));
        availability.findViewById(R.id.date_save_button).performClick();
        // After Clear the placeholder shows and the result carries no 0; -1 would mean the extra
        // was missing.
        assertEquals(0, Shadows.shadowOf(availability).getResultIntent().getIntExtra("no", -1));
    }

    @Test
    public void saveNeedsAFirstNameAndALogin() throws Exception {
        PersonalInfoActivity personal = openLoaded();
        EditText firstName = (EditText) personal.findViewById(R.id.personal_firstname_edittext);
        // A first name of only a space counts as empty.
        firstName.setText(" ");
        personal.findViewById(R.id.personal_save_button).performClick();
        assertEquals("Please enter first name", dialogMessage());

        member().remove("Token"); // the login ended at the backend
        firstName.setText("Siu Ming");
        personal.findViewById(R.id.personal_save_button).performClick();
        // Here the backend's refusal shows as Network Error, closes the screen and starts Login,
        // and the backend's first name stays unchanged.
        waitFor("the refusal", () -> "Network Error".equals(dialogMessage()));
        assertTrue(personal.isFinishing());
        openStarted(LoginActivity.class);
        assertEquals("Tai Man", member().getString("FirstName"));
    }
}
