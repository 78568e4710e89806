package com.priviria.android.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priviria.android.AppTest;
import com.priviria.android.R;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.MainEducationActivity;
import com.priviria.android.ui.activity.MyResumeActivity;
import com.priviria.android.ui.activity.SelectRefActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInServer;

/** The resume screens as the seed member reaches them: side menu, My Resume, then a section. */
abstract class ResumeTest extends AppTest {

    /** My Resume, opened from the side menu of the app's start with the seed member logged in. */
    static MyResumeActivity openMyResume() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mGblApp.login("member@example.com", "secret123");
        waitFor("the login", () -> main.mGblApp.isUserLogined());
        main.findViewById(R.id.titlebar_sidebar_imageview).performClick();
        ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("menu").getView()
                .findViewById(R.id.item_listview);
        menu.performItemClick(null, 1, 1); // member row 0
        return next(main, MyResumeActivity.class);
    }

    /** Row `row` of My Resume. */
    static <T extends Activity> T openSection(int row, Class<T> screen) {
        MyResumeActivity resume = openMyResume();
        ((ListView) resume.findViewById(R.id.item_listview)).performItemClick(null, row, row);
        return next(resume, screen);
    }

    /** Row `row` of My Resume's Education and Qualification. */
    static <T extends Activity> T openEducation(int row, Class<T> screen) {
        MainEducationActivity education = openSection(1, MainEducationActivity.class);
        ((ListView) education.findViewById(R.id.item_listview)).performItemClick(null, row, row);
        return next(education, screen);
    }

    /** The screen `from` started last, started with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished `child`'s result to `parent`. */
    static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The detail screen the list's Add starts; its Save shows for the logged-in member. */
    static <T extends Activity> T add(Activity list, Class<T> detail) {
        list.findViewById(R.id.titlebar_add_imageview).performClick();
        T screen = next(list, detail);
        TextView save = (TextView) screen.findViewById(R.id.titlebar_login_textview);
        assertEquals("Save", save.getText().toString());
        assertEquals(View.VISIBLE, save.getVisibility());
        return screen;
    }

    /** Taps the detail screen's Save, confirms "Saved." and hands the result to the list. */
    static void save(Activity list, Activity detail) {
        detail.findViewById(R.id.titlebar_login_textview).performClick();
        confirm("Saved.");
        returnResult(list, detail);
    }

    /** Picks row `index` in the SelectRefActivity `parent` started, then Done. */
    static void pick(Activity parent, int index) {
        SelectRefActivity select = next(parent, SelectRefActivity.class);
        ListView list = (ListView) select.findViewById(R.id.selectref_listview);
        waitFor("the list to pick from", () -> list.getAdapter().getCount() > index);
        list.performItemClick(null, index, index);
        select.findViewById(R.id.selectref_done_button).performClick();
        returnResult(parent, select);
    }

    /** Sets the date dialog on screen (day 0: it shows month and year only) and taps OK. */
    static void pickDate(int day, int month, int year) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.date_year_picker)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.date_month_picker)).setValue(month);
        if (day > 0) ((NumberPicker) dialog.findViewById(R.id.date_day_picker)).setValue(day);
        dialog.findViewById(R.id.date_ok_button).performClick();
    }

    /** The message of the tip dialog on screen, or null. */
    static String tip() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Waits for the tip `message` and taps its OK. */
    static void confirm(String message) {
        waitFor(message, () -> message.equals(tip()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits until the list shows `count` rows. */
    static void waitForRows(ListView list, int count) {
        waitFor(count + " rows", () -> list.getChildCount() == count);
    }

    /** A finger tap on row `position` (the lists read taps with a GestureDetector). */
    static void tapRow(ListView list, int position) {
        touch(list.getChildAt(position), 160, 160);
    }

    /** A quick swipe to the left across row `position`, which shows its delete area; then a tap on it. */
    static void deleteRow(ListView list, int position, int deleteId) {
        View row = list.getChildAt(position);
        touch(row, 300, 20);
        assertEquals(View.VISIBLE, row.findViewById(deleteId).getVisibility());
        row.findViewById(deleteId).performClick();
    }

    private static void touch(View row, float fromX, float toX) {
        ListView list = (ListView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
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
        for (String key : keys) values.append(values.length() == 0 ? "" : "|").append(entry.optString(key));
        return values.toString();
    }

    static JSONObject member() throws Exception {
        return StandInServer.members().getJSONObject(0);
    }
}
