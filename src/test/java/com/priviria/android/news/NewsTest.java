package com.priviria.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.android.AppTest;
import com.priviria.android.R;
import com.priviria.android.bean.ArticleListBean;
import com.priviria.android.ui.activity.AdvertiseEnquiryActivity;
import com.priviria.android.ui.activity.ArticleDetailActivity;
import com.priviria.android.ui.activity.EmailApplicationActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.ZqsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import backend.StandInServer;

public class NewsTest extends AppTest {

    MainActivity main;

    /** The app's main screen, started once per test. */
    MainActivity main() {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** Taps a row of the side menu (logged out: 0 Matched Jobs, 1 News, 2 派發點, 3 Advertise, 4 Terms, 5 Privacy). */
    Intent menuRow(int row) {
        main().findViewById(R.id.titlebar_sidebar_imageview).performClick();
        ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("menu").getView()
                .findViewById(R.id.item_listview);
        menu.performItemClick(null, row + 1, row + 1);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as the app would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps a tab of the main screen and returns the list its fragment shows. */
    ListView tab(int id, int index) {
        main().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((ViewGroup) main.findViewById(R.id.main_fragment_container)).getChildAt(index);
        assertTrue(page.isShown());
        return (ListView) page.findViewById(R.id.whathot_listview);
    }

    /** Taps a list row through its own view, as a finger does. */
    static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The HTML every page of a pager's WebViews was given. */
    static String pages(Activity detail) {
        StringBuilder html = new StringBuilder();
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.item_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView page = (WebView) pager.getChildAt(i).findViewById(R.id.article_webview);
            if (shadowOf(page).getLastLoadDataWithBaseURL() != null) html.append(shadowOf(page).getLastLoadDataWithBaseURL().data);
        }
        return html.toString();
    }

    @Test
    public void newsShowsTwoPerCategoryOpensArticlesAndMore() {
        Activity news = start(menuRow(1));
        ListView list = (ListView) news.findViewById(R.id.article_listview);
        waitFor("the categories and their articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        View section = list.getAdapter().getView(0, null, list);
        assertEquals("Career Tips", text(section, R.id.newssection_title_textview));
        assertEquals("Writing a CV that gets read", text(list.getAdapter().getView(1, null, list), R.id.newsitem_title_textview));
        assertEquals("IT salaries rise for the third year", text(list.getAdapter().getView(5, null, list), R.id.newsitem_title_textview));

        tap(list, 2);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        Activity detail = start(open);
        waitFor("the second article's page", () -> pages(detail).contains("Test your camera"));

        section.findViewById(R.id.newssection_more_imageview).performClick();
        Activity more = start(shadowOf(news).getNextStartedActivity());
        ListView all = (ListView) more.findViewById(R.id.article_listview);
        assertEquals(3, all.getAdapter().getCount());
        tap(all, 2);
        Activity third = start(shadowOf(more).getNextStartedActivity());
        waitFor("the third article's page", () -> pages(third).contains("Send a short thank-you note"));
    }

    @Test
    public void articlesTabOpensTheArticlePages() {
        ListView list = tab(R.id.main_tab_articles, 4);
        waitFor("the articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("05/12/2026", text(list.getAdapter().getView(1, null, list), R.id.newsitem_date_textview));

        tap(list, 1);
        ZqsDetailActivity detail = start(shadowOf(main).getNextStartedActivity());
        waitFor("the article's page", () -> pages(detail).contains("Research the market range"));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.item_viewpager)).getCurrentItem());
    }

    @Test
    public void whatsHotTabOpensTheEventLink() {
        ListView list = tab(R.id.main_tab_whatshot, 3);
        waitFor("the events", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("IT Job Fair", text(row, R.id.whathot_title_textview));
        assertEquals("08/01/2027", text(row, R.id.whathot_date_textview));

        tap(list, 1);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.careerboard.example/events/itfair", link.getDataString());
    }

    @Test
    public void aWithdrawnArticleShowsTheServersMessage() {
        ArrayList<ArticleListBean> items = new ArrayList<ArticleListBean>();
        items.add(new ArticleListBean());
        items.get(0).setId("gone");
        Intent intent = new Intent(main(), ArticleDetailActivity.class).putExtra("title", "Career Tips").putExtra("items", items);
        start(intent);
        waitFor("the news message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The article is no longer available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowAlertDialog.reset();
        start(intent.setClass(main, ZqsDetailActivity.class).putExtra("title", "").putExtra("fromzqs", true));
        waitFor("the articles tab message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The article is no longer available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void magazineShowsTheIssueAndTheNetworkOpensTheMap() {
        Activity coupon = start(menuRow(2));
        waitFor("the current issue", () -> text(coupon, R.id.coupon_date_textview).length() > 0);
        assertEquals("18/12/2026", text(coupon, R.id.coupon_date_textview));
        assertEquals("Issue 812", text(coupon, R.id.coupon_vol_textview));
        ImageView cover = (ImageView) coupon.findViewById(R.id.coupon_cover_imageview);
        waitFor("the cover", () -> cover.getDrawable() != null);

        coupon.findViewById(R.id.coupon_network_imageview).performClick();
        Activity network = start(shadowOf(coupon).getNextStartedActivity());
        ListView list = (ListView) network.findViewById(R.id.item_listview);
        waitFor("the distribution points", () -> list.getAdapter().getCount() == 8);
        assertEquals("Exchange Square Bus Terminus", text(list.getAdapter().getView(2, null, list), R.id.network_content_textview));
        tap(list, 2);
        assertNull(shadowOf(network).getNextStartedActivity());

        network.findViewById(R.id.ar_seg_hotspot).performClick();
        waitFor("the hotspots", () -> list.getAdapter().getCount() == 6);
        assertEquals("Causeway Bay", text(list.getAdapter().getView(2, null, list), R.id.network_section_textview));
        tap(list, 3);
        Intent map = shadowOf(network).getNextStartedActivity();
        assertEquals("SOGO Crossing", map.getStringExtra("location"));
        assertEquals(22.28, map.getDoubleExtra("lat", 0), 1e-4);
        assertEquals(114.1833, map.getDoubleExtra("lon", 0), 1e-4);
    }

    @Test
    public void advertiseShowsRatesPricesAndSendsAnEnquiry() {
        Activity advertise = start(menuRow(3));
        waitFor("the overview", () -> text(advertise, R.id.am_head_magazine_textview).startsWith("Priviria Jobs magazine"));

        advertise.findViewById(R.id.am_rate_linearlayout).performClick();
        Activity rate = start(shadowOf(advertise).getNextStartedActivity());
        WebView page = (WebView) rate.findViewById(R.id.ar_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Half page:</td><td width='60%'>HK$6,800"));
        rate.findViewById(R.id.ar_seg_display).performClick();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Front cover:</td><td width='50%'>HK$30,000"));

        advertise.findViewById(R.id.am_price_linearlayout).performClick();
        Activity prices = start(shadowOf(advertise).getNextStartedActivity());
        ListView list = (ListView) prices.findViewById(R.id.item_listview);
        assertEquals(7, list.getAdapter().getCount()); // header, Job Ads + 2, Banners + 1, remark
        assertEquals("Premium", text(list.getAdapter().getView(3, null, list), R.id.listitem_title_textview));
        tap(list, 3);
        Activity detail = start(shadowOf(prices).getNextStartedActivity());
        View row = ((ListView) detail.findViewById(R.id.item_listview)).getAdapter().getView(0, null, null);
        assertEquals("1 ad", text(row, R.id.priceinfodetail_name_textview));
        assertEquals("HK$2,200", text(row, R.id.priceinfodetail_rate_textview));

        advertise.findViewById(R.id.am_enquiry1_linearlayout).performClick();
        Activity form = start(shadowOf(advertise).getNextStartedActivity());
        form.findViewById(R.id.ae_service_linearlayout).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity services = start(pick.intent);
        tap((ListView) services.findViewById(R.id.selectref_listview), 2);
        services.findViewById(R.id.selectref_done_button).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
        assertEquals("Online advertising", text(form, R.id.ae_service_selected_textview));

        fill(form, "Mary Lee", "HR Manager", "Harbour Bank", "21234567", "mary@harbourbank.example");
        form.findViewById(R.id.titlebar_submit_textview).performClick();
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Thank you, Mary Lee. We will contact you at mary@harbourbank.example within two working days.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the form to close", form::isFinishing);
    }

    static void fill(Activity form, String name, String title, String company, String contact, String email) {
        int[] ids = {R.id.ae_contectname_edittext, R.id.ae_businesstitle_edittext, R.id.ae_companyname_edittext,
                R.id.ae_contactnumber_edittext, R.id.ae_email_edittext};
        String[] values = {name, title, company, contact, email};
        for (int i = 0; i < ids.length; i++) ((TextView) form.findViewById(ids[i])).setText(values[i]);
    }

    @Test
    public void theEnquiryFormAsksForMissingAndInvalidFields() {
        Activity form = start(new Intent(main(), AdvertiseEnquiryActivity.class));
        String[][] cases = {{"", "mary@harbourbank.example", "Please enter contact name."},
                {"Mary Lee", "mary@harbourbank", "Please enter email or is not validate email."}};
        for (String[] c : cases) {
            fill(form, c[0], "HR Manager", "Harbour Bank", "21234567", c[1]);
            form.findViewById(R.id.titlebar_submit_textview).performClick();
            assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        assertTrue(StandInServer.log.stream().noneMatch(r -> r.contains("/api/advertise/enquiry")));
    }

    @Test
    public void privacyAndTermsShowTheirPageAndCloseWithDone() {
        String[][] pages = {{"5", "Privacy Statement", "https://www.hiringboard.example/api/html/privacy_terms.html"},
                {"4", "Terms & Conditions", "https://www.hiringboard.example/api/html/terms_conditions.html"}};
        for (String[] p : pages) {
            pageCloses(start(menuRow(Integer.parseInt(p[0]))), p[1], p[2]);
        }
        // the email application's privacy link
        Activity apply = start(new Intent(main, EmailApplicationActivity.class)
                .putExtra("jobref", "J1001").putExtra("jobtitle", "Accountant").putExtra("jobcompany", "Harbour Bank")
                .putExtra("jobsalary", "").putExtra("joblocation", ""));
        Spanned text = (Spanned) ((TextView) apply.findViewById(R.id.ea_content_textview)).getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(null);
        pageCloses(start(shadowOf(apply).getNextStartedActivity()), "Privacy Statement",
                "https://www.acmecareers.example/api/html/privacy_terms.html");
    }

    static void pageCloses(Activity page, String title, String url) {
        assertEquals(title, text(page, R.id.titlebar_title_textview));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.private_webview)).getLastLoadedUrl());
        page.findViewById(R.id.titlebar_done_textview).performClick();
        assertTrue(page.isFinishing());
    }
}
