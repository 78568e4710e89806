/*
 * Tests the Matched Jobs preferences reached from side-menu row 1: picking criteria and saving
 * them, the MatchedJobsService that the save starts, its count on the menu badge and in its
 * notification, opening the matched list, and the checks on what may be saved. matchedJobs opens
 * the screen and waits for its setup prompt. save presses Save and returns the service Intent that
 * the main screen started. The service test builds that service from the same Intent, drives its
 * handler by hand and follows the notification back to JobListActivity.
 */
package com.priviria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.android.R;
import com.priviria.android.service.MatchedJobsService;
import com.priviria.android.ui.activity.JobListActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.MatchedJobActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class MatchedJobsTest extends AccountTest {

    /** Opens Matched Jobs from the side menu, once its reference lists are in. */
    static MatchedJobActivity matchedJobs(MainActivity main) {
        MatchedJobActivity screen = open(tapMenu(main, 1));
        // Waiting for the prompt also waits for the picker lists, so picks made afterwards find
        // their entries.
        waitForDialog("Please Setup your match job preference in order to get your \"Matched Jobs\"");
        return screen;
    }

    /** Saves the preferences; returns the start of MatchedJobsService that the main screen makes. */
    static Intent save(MatchedJobActivity screen, MainActivity main) {
        screen.findViewById(R.id.mj_save_button).performClick();
        assertEquals("Go to View Matched Jobs?", dialogMessage());
        // The service start is recorded on the main screen, so it is read from main's shadow
        // rather than from the preference screen's.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(MatchedJobsService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pickSaveAndViewMatchedJobs() {
        MainActivity main = startMainScreen();
        MatchedJobActivity screen = matchedJobs(main);
        type(screen, R.id.qs_keyword_edittext, "IT Support,Web");
        // Two indices pick two industries, and the selected text then numbers them in an order the
        // test does not fix.
        pick(screen, R.id.reg_industry_linearlayout, 5, 0);
        pick(screen, R.id.reg_jobfunction_linearlayout, 5);
        pick(screen, R.id.reg_qualification_linearlayout, 0);
        pick(screen, R.id.reg_expericence_linearlayout, 1);
        pick(screen, R.id.reg_frequency_linearlayout, 1);
        String industries = text(screen, R.id.reg_industry_selected_textview);
        // Only the names are matched, without their numbers, because the numbering follows the
        // picker's HashMap order.
        assertTrue(industries, industries.contains(". Information Technology\n") && industries.contains(". Accounting\n"));
        assertEquals("1. Programming\n", text(screen, R.id.reg_jobfunction_selected_textview));
        assertEquals("Secondary School", text(screen, R.id.reg_qualification_selected_textview));
        assertEquals("Part Time", text(screen, R.id.reg_expericence_selected_textview));
        assertEquals("Everyday", text(screen, R.id.reg_frequency_selected_textview));

        Intent service = save(screen, main);
        assertEquals(1, service.getIntExtra("frequency", 0));
        assertTrue(service.getStringExtra("url").startsWith("https://www.careerboard.example/api/jobs/count?"));
        // The badge on menu row 1 shows 2, the count that the service's request is expected to
        // return for these criteria.
        waitFor("the matched-jobs badge", () -> menuText(main, 1, R.id.listitem_menu_title_dig_textview).equals("2"));

        // OK on the "Go to View Matched Jobs?" dialog starts the job list with the same search
        // condition the service received.
        tapDialogOk();
        Intent list = startedIntent();
        assertEquals(JobListActivity.class.getName(), list.getComponent().getClassName());
        // Copying into a TreeMap sorts the keys, so the toString below has a fixed order, and
        // Map.equals still compares it with the service's map entry by entry.
        Map<String, String> condition = new TreeMap<String, String>((Map<String, String>) list.getSerializableExtra("searchcondition"));
        assertEquals(condition, service.getSerializableExtra("searchcondition"));
        // the industries go in the order of the picker's HashMap
        assertEquals(new HashSet<String>(Arrays.asList("1", "6")),
                new HashSet<String>(Arrays.asList(condition.remove("industry"), condition.remove("industry2"))));
        // With both industry keys removed, the remaining entries must match exactly; for example,
        // the keyword "IT Support,Web" is kept whole, comma included.
        assertEquals("{jobnature=6, jobtype=2, keyword=IT Support,Web, qualification=1}", condition.toString());
        JobListActivity jobs = open(list);
        ListView rows = (ListView) jobs.findViewById(R.id.item_listview);
        // The count must exceed 2 because the list also holds rows without a job-title view, and
        // those rows are skipped below.
        waitFor("the matched jobs", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView title = row(rows, i).findViewById(R.id.listitem_joblist_title_textview);
            if (title != null) titles.add(title.getText().toString());
        }
        // After the rows with no title are skipped, exactly these two job titles remain, in this
        // order.
        assertEquals(Arrays.asList("Part-time Web Designer", "Part-time IT Support Officer"), titles);
    }

    @Test
    public void theServiceNotifiesTheCountAndClearStopsIt() {
        MainActivity main = startMainScreen();
        MatchedJobActivity screen = matchedJobs(main);
        type(screen, R.id.qs_keyword_edittext, "Web Designer");
        pick(screen, R.id.reg_frequency_linearlayout, 2);
        Intent start = save(screen, main);
        assertEquals(2, start.getIntExtra("frequency", 0));

        // the timer's tick, a week on
        ServiceController<MatchedJobsService> service = Robolectric.buildService(MatchedJobsService.class, start).create()
                .startCommand(0, 1);
        ((Handler) ReflectionHelpers.getField(service.get(), "handler")).sendEmptyMessage(1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after the handler message is handled, so the test waits until
        // exactly one is present.
        waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Matched 3 jobs, click here to view.", shadowOf(notification).getContentText());
        // without a small icon Android shows no notification
        assertEquals(R.drawable.appicon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Building MainActivity from the PendingIntent's saved Intent does what a tap on the
        // notification would do.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent())
                .setup().get();
        Intent list = shadowOf(opened).getNextStartedActivity();
        assertEquals(JobListActivity.class.getName(), list.getComponent().getClassName());
        // The preferences were saved with the keyword "Web Designer" only, so the condition
        // carries no other keys.
        assertEquals("{keyword=Web Designer}", list.getSerializableExtra("searchcondition").toString());

        // back on the screen later: the saved preferences are shown, Clear stops the service
        MatchedJobActivity again = open(tapMenu(opened, 1));
        // With preferences already saved, the screen asks about viewing the matched jobs instead
        // of prompting for setup.
        waitForDialog("Go to view matched jobs? ");
        assertEquals("Web Designer", text(again, R.id.qs_keyword_edittext));
        assertEquals("Once a Week", text(again, R.id.reg_frequency_selected_textview));
        // Registers MatchedJobsService as running in the ActivityManager shadow, so that Clear
        // finds it running and stops it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, MatchedJobsService.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        again.findViewById(R.id.mj_clear_button).performClick();
        assertEquals(MatchedJobsService.class.getName(), shadowOf(again).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.INVISIBLE, row(sideMenu(opened), 1).findViewById(R.id.listitem_menu_title_badgelayout).getVisibility());
        service.destroy();
        // After destroy, the service's timer field is null.
        assertNull(ReflectionHelpers.getField(service.get(), "timer"));
    }

    @Test
    public void saveNeedsACriterionAndViewAtMostFourKeywords() {
        MatchedJobActivity screen = Robolectric.buildActivity(MatchedJobActivity.class).setup().get();
        waitForDialog("Please Setup your match job preference in order to get your \"Matched Jobs\"");
        screen.findViewById(R.id.mj_save_button).performClick();
        assertEquals("Enter the keyword or criteria.", dialogMessage());

        type(screen, R.id.qs_keyword_edittext, "a,b,c,d,e");
        screen.findViewById(R.id.mj_save_button).performClick();
        // Five keywords pass the save itself; the limit of four is enforced only after OK on the
        // dialog the save shows, and then no screen is started.
        tapDialogOk();
        assertEquals("Enter at most 4 keywords.", dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
