package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.priviria.android.AppTest;
import com.priviria.android.R;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.MainEducationActivity;
import com.priviria.android.ui.activity.MyResumeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** The resume screens as the seed member reaches them: side menu, My Resume, then a section. */
abstract class ResumeTest extends AppTest {

    /** My Resume, opened from the side menu of the app's start with the seed member logged in. */
    static MyResumeActivity openMyResume() {
        MainActivity main = startMainScreen();
        logIn();
        main.findViewById(R.id.titlebar_sidebar_imageview).performClick();
        sideMenu(main).performItemClick(null, 1, 1); // member row 0
        return openStarted(MyResumeActivity.class);
    }

    /** Row `row` of My Resume. */
    static <T extends Activity> T openSection(int row, Class<T> screen) {
        MyResumeActivity resume = openMyResume();
        ((ListView) resume.findViewById(R.id.item_listview)).performItemClick(null, row, row);
        return openStarted(screen);
    }

    /** Row `row` of My Resume's Education and Qualification. */
    static <T extends Activity> T openEducation(int row, Class<T> screen) {
        MainEducationActivity education = openSection(1, MainEducationActivity.class);
        ((ListView) education.findViewById(R.id.item_listview)).performItemClick(null, row, row);
        return openStarted(screen);
    }

    /** The detail screen the list's Add starts; its Save shows for the logged-in member. */
    static <T extends Activity> T add(Activity list, Class<T> detail) {
        list.findViewById(R.id.titlebar_add_imageview).performClick();
        T screen = openStarted(detail);
        assertEquals("Save", text(screen, R.id.titlebar_login_textview));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.titlebar_login_textview).getVisibility());
        return screen;
    }

    /** Taps the detail screen's Save, confirms "Saved." and hands the result to the list. */
    static void save(Activity list, Activity detail) {
        detail.findViewById(R.id.titlebar_login_textview).performClick();
        confirmDialog("Saved.");
        returnResult(list, detail);
    }

    /** Sets the date dialog on screen (day 0: it shows month and year only) and taps OK. */
    static void pickDate(int day, int month, int year) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.date_year_picker)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.date_month_picker)).setValue(month);
        if (day > 0) ((NumberPicker) dialog.findViewById(R.id.date_day_picker)).setValue(day);
        dialog.findViewById(R.id.date_ok_button).performClick();
    }

    /** Waits until the list shows `count` rows. */
    static void waitForRows(ListView list, int count) {
        waitFor(count + " rows", () -> list.getChildCount() == count);
    }

    /** Opens row `position` with a finger tap (the lists read taps with a GestureDetector, not item clicks). */
    static <T extends Activity> T openRow(ListView list, int position, Class<T> detail) {
        SystemClock.sleep(500); // the host's clock stands still: keeps a second tap from reading as a double tap
        // A tap with no movement at x 160.
        touch(list.getChildAt(position), 160, 160);
        return openStarted(detail);
    }

    /** A quick swipe to the left across row `position`, which shows its delete area; then a tap on it. */
    static void deleteRow(ListView list, int position, int deleteId) {
        View row = list.getChildAt(position);
        // A 280-pixel move to the left within 20 ms reads as a quick swipe.
        touch(row, 300, 20);
        assertEquals(View.VISIBLE, row.findViewById(deleteId).getVisibility());
        row.findViewById(deleteId).performClick();
    }

    private static void touch(View row, float fromX, float toX) {
        // The row must be a direct child of a ListView. The events go to the list, because the
        // lists read gestures.
        ListView list = (ListView) row.getParent();
        // The row's middle in the list's coordinates, since getTop is relative to the parent.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // All three events share the down time t and follow 10 ms apart, with the move at the
        // midpoint.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The seed member's resume list `key` at the backend. */
    static JSONArray backendList(String key) throws Exception {
        return member().getJSONArray(key);
    }

    /** The values of an entry's keys, joined by "|". */
    static String fields(JSONObject entry, String... keys) throws Exception {
        StringBuilder values = new StringBuilder();
        // optString gives "" for a key that is absent, so an absent field shows as an empty value.
        for (String key : keys) values.append(values.length() == 0 ? "" : "|").append(entry.optString(key));
        return values.toString();
    }
}
