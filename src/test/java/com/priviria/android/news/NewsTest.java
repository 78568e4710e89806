/*
 * Tests of the app's reading and advertising screens: news by category, the articles and
 * what's-hot tabs, the magazine issue with its distribution network, the advertising rates, prices
 * and enquiry form, and the terms and privacy pages. Before each test the main screen is opened
 * into the shared main field. The helpers menuRow and tab reach screens from it, and pages gathers
 * the HTML of a detail pager. Content comes from the backend's answers. StandInServer.override
 * replaces the answer for paths matching a pattern, either to fail a request or to hold it back on
 * a latch.
 */
package com.priviria.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.priviria.android.ui.activity.LoginActivity;
import com.priviria.android.ui.activity.MainActivity;
import com.priviria.android.ui.activity.NetworkActivity;
import com.priviria.android.ui.activity.ZqsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.StandInServer;

public class NewsTest extends AppTest {

    /**
     * Set anew by openMainScreen before each test; menuRow, tab and the intents built in the tests
     * all start from it.
     */
    MainActivity main;

    /** Every test starts from the app's main screen. */
    @Before
    public void openMainScreen() {
        main = startMainScreen();
    }

    /** Taps a row of the side menu (logged out: 0 Matched Jobs, 1 News, 2 派發點, 3 Advertise, 4 Terms, 5 Privacy). */
    Intent menuRow(int row) {
        main.findViewById(R.id.titlebar_sidebar_imageview).performClick();
        // The rows named above sit one position later in the menu's adapter, so row 1 (News) is
        // clicked as position 2.
        sideMenu(main).performItemClick(null, row + 1, row + 1);
        // Only the started intent is returned; the caller decides whether to open it or just
        // inspect it.
        return startedIntent();
    }

    /** Taps a tab of the main screen and returns the list its fragment shows. */
    ListView tab(int id, int index) {
        main.findViewById(id).performClick();
        // Idling the main looper runs the work the tab click posted, so the fragment's page is in
        // place and shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((ViewGroup) main.findViewById(R.id.main_fragment_container)).getChildAt(index);
        assertTrue(page.isShown());
        // The fragments of both tabs used here keep their list under the whathot_listview id.
        return (ListView) page.findViewById(R.id.whathot_listview);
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
        Activity news = open(menuRow(1));
        ListView list = (ListView) news.findViewById(R.id.article_listview);
        // Six rows for two categories of two articles each: positions 0 and 3 are category
        // headers, and 1, 2, 4 and 5 are articles.
        waitFor("the categories and their articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        View section = row(list, 0);
        assertEquals("Career Tips", text(section, R.id.newssection_title_textview));
        assertEquals("Writing a CV that gets read", text(row(list, 1), R.id.newsitem_title_textview));
        assertEquals("IT salaries rise for the third year", text(row(list, 5), R.id.newsitem_title_textview));

        tapRow(list, 2);
        Intent article = startedIntent();
        // List row 2 is the category's second article, and it is passed as position 1 because the
        // header row is not counted.
        assertEquals(1, article.getIntExtra("position", -1));
        Activity detail = open(article);
        waitFor("the second article's page", () -> pages(detail).contains("Test your camera"));

        // The header view kept from row 0 still works after the detail was opened, and its more
        // button opens the full list of that category, three articles.
        section.findViewById(R.id.newssection_more_imageview).performClick();
        Activity more = open(startedIntent());
        ListView all = (ListView) more.findViewById(R.id.article_listview);
        assertEquals(3, all.getAdapter().getCount());
        tapRow(all, 2);
        Activity third = open(startedIntent());
        waitFor("the third article's page", () -> pages(third).contains("Send a short thank-you note"));
    }

    @Test
    public void articlesTabOpensTheArticlePages() {
        ListView list = tab(R.id.main_tab_articles, 4);
        waitFor("the articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The articles tab is the page at index 4 of the fragment container.
        assertEquals("05/12/2026", text(row(list, 1), R.id.newsitem_date_textview));

        tapRow(list, 1);
        ZqsDetailActivity detail = open(startedIntent());
        waitFor("the article's page", () -> pages(detail).contains("Research the market range"));
        // The pager opens on the tapped row, 1, rather than on the first article.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.item_viewpager)).getCurrentItem());
    }

    @Test
    public void whatsHotTabOpensTheEventLink() {
        ListView list = tab(R.id.main_tab_whatshot, 3);
        waitFor("the events", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = row(list, 1);
        assertEquals("IT Job Fair", text(row, R.id.whathot_title_textview));
        assertEquals("08/01/2027", text(row, R.id.whathot_date_textview));

        tapRow(list, 1);
        Intent link = startedIntent();
        // A what's-hot row opens its event link in an ACTION_VIEW intent instead of an in-app
        // screen.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.careerboard.example/events/itfair", link.getDataString());
    }

    @Test
    public void aWithdrawnOrUnreachableArticleShowsAMessage() {
        // One article whose id is "gone" is enough for the detail screen to ask for it and be told
        // it is unavailable.
        ArrayList<ArticleListBean> items = new ArrayList<ArticleListBean>();
        items.add(new ArticleListBean());
        items.get(0).setId("gone");
        Intent intent = new Intent(main, ArticleDetailActivity.class).putExtra("title", "Career Tips").putExtra("items", items);
        open(intent);
        waitForDialog("The article is no longer available.");

        // Clearing the recorded dialogs keeps the next wait from being met by the dialog the first
        // screen already showed.
        ShadowAlertDialog.reset();
        // The same intent is reused, now aimed at ZqsDetailActivity with an empty title and the
        // fromzqs flag.
        open(intent.setClass(main, ZqsDetailActivity.class).putExtra("title", "").putExtra("fromzqs", true));
        waitForDialog("The article is no longer available.");

        // Every path under /api/bastille/ now fails with an IOException, so the page shows
        // "Network Error" instead of the unavailable message.
        StandInServer.override("/api/bastille/.*", r -> { throw new IOException("server error"); });
        ZqsDetailActivity zqs = open(intent);
        waitForDialog("Network Error");
        // a login started from the page and left: its result comes back to the page
        zqs.startActivityForResult(new Intent(zqs, LoginActivity.class), 1000);
        // startedIntent() returns the login intent just started, and it is answered as cancelled
        // through receiveResult.
        shadowOf(zqs).receiveResult(startedIntent(), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void magazineShowsTheIssueAndTheNetworkOpensTheMap() {
        Activity coupon = open(menuRow(2));
        // The date text is filled only once the issue has loaded, so an empty text means it has
        // not arrived yet.
        waitFor("the current issue", () -> text(coupon, R.id.coupon_date_textview).length() > 0);
        assertEquals("18/12/2026", text(coupon, R.id.coupon_date_textview));
        assertEquals("Issue 812", text(coupon, R.id.coupon_vol_textview));
        ImageView cover = (ImageView) coupon.findViewById(R.id.coupon_cover_imageview);
        waitFor("the cover", () -> cover.getDrawable() != null);

        coupon.findViewById(R.id.coupon_network_imageview).performClick();
        Activity network = open(startedIntent());
        ListView list = (ListView) network.findViewById(R.id.item_listview);
        waitFor("the distribution points", () -> list.getAdapter().getCount() == 8);
        assertEquals("Exchange Square Bus Terminus", text(row(list, 2), R.id.network_content_textview));
        tapRow(list, 2);
        // A distribution point row starts nothing; only hotspot rows open a map.
        assertNull(startedIntent());

        network.findViewById(R.id.ar_seg_hotspot).performClick();
        tapRow(list, 1); // the first tab's row, shown until the hotspots arrive
        assertNull(startedIntent());
        // Six rows: hotspot areas with their places below, as row 2 is the header "Causeway Bay"
        // and row 3 a place under it.
        waitFor("the hotspots", () -> list.getAdapter().getCount() == 6);
        assertEquals("Causeway Bay", text(row(list, 2), R.id.network_section_textview));
        tapRow(list, 3);
        Intent map = startedIntent();
        assertEquals("SOGO Crossing", map.getStringExtra("location"));
        // Coordinates are compared within 1e-4, since they travel as doubles.
        assertEquals(22.28, map.getDoubleExtra("lat", 0), 1e-4);
        assertEquals(114.1833, map.getDoubleExtra("lon", 0), 1e-4);
    }

    /**
     * The distribution points are held back until after the hotspot tab is chosen, and the test
     * checks that their late arrival does not replace the hotspot list.
     */
    @Test
    public void aNetworkTabLeftWhileLoadingKeepsItsListForLater() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        StandInServer.override("/api/magazine/distribute", r -> {
            // The await ends after 10 seconds even without countDown, so a failure cannot hang the
            // request.
            held.await(10, TimeUnit.SECONDS);
            // One area with one location gives two rows: the "Central" header at 0 and "Pier 7" at
            // 1.
            return "{\"Status\":0,\"Body\":[{\"Name\":\"Central\",\"Locations\":[\"Pier 7\"]}]}";
        });
        Activity network = open(new Intent(main, NetworkActivity.class));
        ListView list = (ListView) network.findViewById(R.id.item_listview);
        network.findViewById(R.id.ar_seg_hotspot).performClick();
        held.countDown(); // the distribution points arrive after the switch
        waitFor("the hotspots", () -> list.getAdapter().getCount() == 6);
        // settle lets the late response finish its work. The hotspot count is then checked again
        // to prove the response left the list alone.
        settle();
        assertEquals(6, list.getAdapter().getCount());
        network.findViewById(R.id.ar_seg_pfd).performClick();
        waitFor("the distribution points", () -> list.getAdapter().getCount() == 2);
        assertEquals("Pier 7", text(row(list, 1), R.id.network_content_textview));
    }

    @Test
    public void advertiseShowsRatesPricesAndSendsAnEnquiry() {
        Activity advertise = open(menuRow(3));
        waitFor("the overview", () -> text(advertise, R.id.am_head_magazine_textview).startsWith("Priviria Jobs magazine"));

        advertise.findViewById(R.id.am_rate_linearlayout).performClick();
        Activity rate = open(startedIntent());
        WebView page = (WebView) rate.findViewById(R.id.ar_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Half page:</td><td width='60%'>HK$6,800"));
        rate.findViewById(R.id.ar_seg_display).performClick();
        // Tapping the display segment reloads the same WebView with the display rates table, so
        // the last loaded HTML changes.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Front cover:</td><td width='50%'>HK$30,000"));

        advertise.findViewById(R.id.am_price_linearlayout).performClick();
        Activity prices = open(startedIntent());
        ListView list = (ListView) prices.findViewById(R.id.item_listview);
        assertEquals(7, list.getAdapter().getCount()); // header, Job Ads + 2, Banners + 1, remark
        tapRow(list, 0);
        // Row 0 is the header and starts nothing.
        assertNull(startedIntent());
        assertEquals("Premium", text(row(list, 3), R.id.listitem_title_textview));
        tapRow(list, 3);
        Activity detail = open(startedIntent());
        // getView builds row 0 straight from the adapter, with no layout pass of the list needed.
        View row = ((ListView) detail.findViewById(R.id.item_listview)).getAdapter().getView(0, null, null);
        assertEquals("1 ad", text(row, R.id.priceinfodetail_name_textview));
        assertEquals("HK$2,200", text(row, R.id.priceinfodetail_rate_textview));

        advertise.findViewById(R.id.am_enquiry1_linearlayout).performClick();
        Activity form = open(startedIntent());
        // Service position 2 is shown as "Online advertising".
        pick(form, R.id.ae_service_linearlayout, 2);
        assertEquals("Online advertising", text(form, R.id.ae_service_selected_textview));

        fill(form, "Mary Lee", "HR Manager", "Harbour Bank", "21234567", "mary@harbourbank.example");
        form.findViewById(R.id.titlebar_submit_textview).performClick();
        confirmDialog("Thank you, Mary Lee. We will contact you at mary@harbourbank.example within two working days.");
        waitFor("the form to close", form::isFinishing);
    }

    /**
     * ids and values are paired by index, so the five arguments must follow the order of the five
     * fields: contact name, business title, company, contact number, email.
     */
    static void fill(Activity form, String name, String title, String company, String contact, String email) {
        int[] ids = {R.id.ae_contectname_edittext, R.id.ae_businesstitle_edittext, R.id.ae_companyname_edittext,
                R.id.ae_contactnumber_edittext, R.id.ae_email_edittext};
        String[] values = {name, title, company, contact, email};
        for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
    }

    @Test
    public void theEnquiryFormAsksForMissingAndInvalidFields() {
        Activity form = open(new Intent(main, AdvertiseEnquiryActivity.class));
        // Each case gives a name, an email and the expected message. The first leaves the name
        // empty, and the second gives an email without a domain suffix.
        String[][] cases = {{"", "mary@harbourbank.example", "Please enter contact name."},
                {"Mary Lee", "mary@harbourbank", "Please enter email or is not validate email."}};
        for (String[] c : cases) {
            // The same form is reused, and fill retypes all five fields each round, so one case's
            // input cannot leak into the next.
            fill(form, c[0], "HR Manager", "Harbour Bank", "21234567", c[1]);
            form.findViewById(R.id.titlebar_submit_textview).performClick();
            assertEquals(c[2], dialogMessage());
        }
        // Neither refused submit reached the backend: no enquiry request was recorded.
        assertTrue(requests("GET /api/advertise/enquiry").isEmpty());
    }

    @Test
    public void termsAndThePrivacyLinkShowTheirPageAndCloseWithDone() {
        pageCloses(open(menuRow(4)), "Terms & Conditions", "https://www.hiringboard.example/api/html/terms_conditions.html");
        // the email application's privacy link
        Activity apply = open(new Intent(main, EmailApplicationActivity.class)
                .putExtra("jobref", "J1001").putExtra("jobtitle", "Accountant").putExtra("jobcompany", "Harbour Bank")
                .putExtra("jobsalary", "").putExtra("joblocation", ""));
        Spanned text = (Spanned) ((TextView) apply.findViewById(R.id.ea_content_textview)).getText();
        // The first ClickableSpan in the application text is the privacy link; onClick is called
        // directly with no view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(null);
        pageCloses(open(startedIntent()), "Privacy Statement",
                "https://www.acmecareers.example/api/html/privacy_terms.html");
    }

    /**
     * Checks the title and the URL loaded into the page's WebView, then taps Done and expects the
     * page to finish.
     */
    static void pageCloses(Activity page, String title, String url) {
        assertEquals(title, text(page, R.id.titlebar_title_textview));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.private_webview)).getLastLoadedUrl());
        page.findViewById(R.id.titlebar_done_textview).performClick();
        assertTrue(page.isFinishing());
    }
}
