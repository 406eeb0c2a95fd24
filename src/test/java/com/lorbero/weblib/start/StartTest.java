/*
 * Robolectric tests of the app's start path against a stub library server that setUp starts for
 * each test and tearDown stops. The path runs from the consent dialog in SecretActivity, through
 * the server choice and login in LoginActivity, to MainActivity with its bottom tabs and
 * ViewPager, and on to WebsiteActivity for the legal pages. Robolectric does not run activities
 * that another activity starts. So each test builds the next screen from the intent the previous
 * one started, and it hands activity results back by hand with receiveResult.
 */
package com.lorbero.weblib.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.chooseserver.ChooseServerActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.plugin.website.WebsiteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        // The reported system version "4.1" starts with a digit below 5, so the stub's
        // tokenSessions() is false and logins use the JSESSIONID cookie.
        server = TestSupport.startServer("4.1");
    }

    @After
    public void tearDown() {
        // stop also deletes the temp data folder the server made, because no dataDir was given.
        server.stop();
    }

    /** A new user: consent agreed, the local server picked in the server list, a seed account
     *  logged in (system version below 5), the main screen with its tabs. */
    @Test
    public void newUserAgreesChoosesServerAndLogsIn() {
        TestSupport.addServer(server);
        SecretActivity secret = launch();
        // The latest dialog is the consent dialog that launch() showed during setup.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        // LoginActivity is built from the intent that SecretActivity started after agreeing,
        // because Robolectric starts nothing by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(secret, LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_tv_server).performClick();
        Intent choose = TestSupport.waitForStarted(login, ChooseServerActivity.class);
        ChooseServerActivity chooser = Robolectric.buildActivity(ChooseServerActivity.class, choose).setup().get();
        RecyclerView servers = chooser.findViewById(R.id.rv_server);
        // Measuring and laying out at 720x1280 creates the row views; before layout,
        // findViewHolderForAdapterPosition gives null.
        servers.measure(0, 0);
        servers.layout(0, 0, 720, 1280);
        // The last row is clicked; the assertion below checks that it was the test server, by its
        // name shown on the login screen.
        servers.findViewHolderForAdapterPosition(servers.getAdapter().getItemCount() - 1).itemView.performClick();
        // The chooser's result code and intent are passed back to the login activity by hand, as
        // if the chooser had finished.
        shadowOf(login).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(TestSupport.SERVER_NAME, TestSupport.text(login.getWindow().getDecorView(), R.id.login_tv_server));
        ((EditText) login.findViewById(R.id.login_edt_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("zhang123");
        login.findViewById(R.id.login_btn_login).performClick();
        // The main screen is built from the intent that the login started after the stub server
        // accepted the seed account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.waitForStarted(login, MainActivity.class)).setup().get();
        for (int tab : new int[]{R.id.resourcemanage, R.id.Contacts, R.id.shareresource, R.id.tabsetting}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        // The chat view is not shown; mainPagesSwitchFromBarSwipeAndNotice shows that its page is
        // still reached by swiping.
        assertFalse(main.findViewById(R.id.IM).isShown());
    }

    /** The app launched from its launcher activity: the consent dialog, or none. */
    private static SecretActivity launch() {
        // setup() runs create, start and resume, so the consent dialog, if any, is already showing
        // on return.
        return Robolectric.buildActivity(SecretActivity.class).setup().get();
    }

    /**
     * One run across three launches: cancelling is not remembered, but agreeing is.
     */
    @Test
    public void consentAgreeIsRememberedCancelAsksAgain() {
        SecretActivity first = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        // ACTION_OUTSIDE at (-1, -1) stands for a tap outside the dialog window; neither it nor
        // the back press may close the dialog.
        dialog.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, -1, -1, 0));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(first.isFinishing());
        // Cancel finishes the activity without starting the login screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        SecretActivity second = launch();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different dialog object that is showing means the second launch asked again after the
        // cancel.
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.tv_agree).performClick();
        nextStarted(second, LoginActivity.class);
        assertTrue(second.isFinishing());

        SecretActivity third = launch();
        nextStarted(third, LoginActivity.class);
        // The latest dialog is still the one from the second launch, so the third launch showed
        // none: the agreement was kept.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void webPageOpensOnItsLinksAndNavigates() {
        SecretActivity secret = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // The test expects the privacy link as the first span and the service link as the second.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        // This intent is kept and used later to build the WebsiteActivity under test.
        Intent privacy = nextStarted(secret, WebsiteActivity.class);
        assertEquals("http://docs.example/pages/c/legal.html", privacy.getStringExtra("URL"));
        links[1].onClick(content);
        assertEquals("http://docs.example/pages/c/service.html", nextStarted(secret, WebsiteActivity.class).getStringExtra("URL"));
        // The activity is set up without an intent; clearing its started activities drops any
        // start made during setup, so each nextStarted below reads only the start that the click
        // caused.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        shadowOf(login).clearNextStartedActivities();
        // The view with id secret opens the service page, and service_agreement opens the legal
        // page; both are on the library.example host, not docs.example.
        login.findViewById(R.id.secret).performClick();
        assertEquals("http://library.example/pages/c/service.html", nextStarted(login, WebsiteActivity.class).getStringExtra("URL"));
        login.findViewById(R.id.service_agreement).performClick();
        assertEquals("http://library.example/pages/c/legal.html", nextStarted(login, WebsiteActivity.class).getStringExtra("URL"));
        // An empty URL is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> WebsiteActivity.activityStart(login, ""));

        WebsiteActivity web = Robolectric.buildActivity(WebsiteActivity.class, privacy).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals("http://docs.example/pages/c/legal.html", shadowOf(view).getLastLoadedUrl());
        // The browser's history after a link on the page was followed.
        shadowOf(view).pushEntryToHistory("http://docs.example/pages/c/legal.html");
        shadowOf(view).pushEntryToHistory("http://docs.example/pages/c/next.html");
        web.findViewById(R.id.button_custom5).performClick();
        assertEquals("http://docs.example/pages/c/legal.html", view.getOriginalUrl());
        web.findViewById(R.id.button_custom4).performClick();
        assertEquals("http://docs.example/pages/c/next.html", view.getOriginalUrl());
        web.findViewById(R.id.button_custom1).performClick();
        // One reload, from the custom1 click only.
        assertEquals(1, shadowOf(view).getReloadInvocations());
        web.findViewById(R.id.button_custom3).performClick();
        assertTrue(web.isFinishing());
    }

    /** Checks each bottom tab opens its page (in this order; 0 for a page without a tab) and is the one marked. */
    private static void assertTabs(MainActivity main, int... tabs) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The page count includes the 0 entries, so a tabless page is counted too.
        assertEquals(tabs.length, pager.getAdapter().getCount());
        for (int page = tabs.length - 1; page >= 0; page--) {
            if (tabs[page] == 0) continue;
            main.findViewById(tabs[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[page]).isSelected());
        }
    }

    @Test
    public void mainPagesSwitchFromBarSwipeAndNotice() {
        ActivityController<MainActivity> controller = TestSupport.login(server, "zhangsan", "zhang123");
        MainActivity main = controller.get();
        // the chat page has no tab: it is reached by swiping on from the contacts page
        assertFalse(main.findViewById(R.id.IM).isShown());
        assertTabs(main, R.id.resourcemanage, R.id.Contacts, 0, R.id.shareresource, R.id.tabsetting);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Starts from page 0, where assertTabs left the pager; each drag must move exactly one
        // page, to page 1 (contacts) and then page 2 (chat).
        for (int page = 1; page <= 2; page++) {
            pager.beginFakeDrag();
            // A negative dx pulls the content left, toward the next page; 0.6 of the width is past
            // half, so the pager settles forward.
            pager.fakeDragBy(-pager.getWidth() * 0.6f);
            pager.endFakeDrag();
            // the page settles: the scroll takes its last step, then ends and lays out the next pages
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Two computeScroll calls: the first takes the scroller's last step, and the second
            // sees it finished and ends the scroll.
            pager.computeScroll();
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(page, pager.getCurrentItem());
            // On page 2, the chat page without a tab, the contacts tab must no longer be marked.
            assertEquals(page == 1, main.findViewById(R.id.Contacts).isSelected());
        }
        // newIntent delivers the notice intent to the running activity; with
        // TO_RECEIVE_AND_REFRESH it must jump to page 3, the shareresource page.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("MsgType", MainActivity.TO_RECEIVE_AND_REFRESH));
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.shareresource).isSelected());

        main.findViewById(R.id.tabsetting).performClick();
        // Cleared after the tab click, so nextStarted reads only the start caused by the agreement
        // click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.service_agreement).performClick();
        assertEquals("http://library.example/pages/c/legal.html", nextStarted(main, WebsiteActivity.class).getStringExtra("URL"));
    }

    @Test
    public void mainWithoutImHasFourPages() throws Exception {
        // The server from setUp is stopped first; the field is then reassigned, so tearDown stops
        // the new one.
        server.stop();
        LibraryServer.Settings settings = new LibraryServer.Settings();
        // Port 0 makes the stub pick a free port.
        settings.port = 0;
        settings.systemVersion = "4.1";
        // An empty imsHost makes /global/getSystemVersion answer an empty serviceUrl.ims, so the
        // app gets no chat address.
        settings.imsHost = "";
        server = LibraryServer.start(settings);
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        assertEquals(View.GONE, main.findViewById(R.id.IM).getVisibility());
        // Without the chat page there are four pages and no 0 entry.
        assertTabs(main, R.id.resourcemanage, R.id.Contacts, R.id.shareresource, R.id.tabsetting);
    }
}
