/*
 * Checks that the contact search screen filters only the contacts the main screen's list tab has
 * already loaded, that an empty query clears the results, and that a found row opens the person's
 * detail. Each test resets the contact singletons and starts its own server, which tearDown stops.
 */
package com.lorbero.weblib.contact;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.contact.search.ContactSearchActivity;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        Contacts.newProcess();
        server = TestSupport.startServer("4.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Part of a name lists the loaded contacts that hold it; an empty query lists none. */
    @Test
    public void searchListsMatchesOfLoadedContacts() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        // Tab 1 is the list tab, and opening it loads the contacts the search will filter. open
        // waits for more than one child, since the first row is the header.
        RecyclerView list = Contacts.open(main, 1);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent intent = TestSupport.waitForStarted(main, ContactSearchActivity.class);
        // Robolectric only records the started intent, so the search activity is built from it
        // here.
        Activity search = Robolectric.buildActivity(ContactSearchActivity.class, intent).setup().get();
        SearchView query = search.findViewById(R.id.search_view);
        RecyclerView found = search.findViewById(R.id.search_contact_recycler_view);

        // Passing false only changes the text without submitting, so the results must follow the
        // text as it changes.
        query.setQuery("晓", false);
        // Rows are read only after the RecyclerView has laid out the new results; otherwise the
        // old rows would still be on screen.
        TestSupport.waitFor("layout", () -> !found.isLayoutRequested());
        assertEquals(Collections.singletonList("陈晓明"), Contacts.rows(found));
        query.setQuery("", false);
        TestSupport.waitFor("layout", () -> !found.isLayoutRequested());
        // An empty query leaves no child views at all, not even a header.
        assertEquals(0, found.getChildCount());
        query.setQuery("李", false);
        TestSupport.waitFor("layout", () -> !found.isLayoutRequested());
        assertEquals(Arrays.asList("李四"), Contacts.rows(found));

        Contacts.row(found, "李四").performClick();
        // The detail started from the search screen also carries the Member under "MEMBER".
        Member lisi = TestSupport.waitForStarted(search, ContactDetailActivity.class).getParcelableExtra("MEMBER");
        assertEquals("lisi", lisi.getAccount());
    }
}
