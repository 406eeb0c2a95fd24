package com.lorbero.weblib.contact;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.main.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the contact tests share. */
final class Contacts {

    private Contacts() {
    }

    /**
     * Robolectric runs every test in one process, where a device starts a new one: the contact
     * singletons lose the memory cache and use this run's database, as in a new process.
     */
    static void newProcess() throws Exception {
        Field cache = ContactRepository.class.getDeclaredField("INSTANCE");
        cache.setAccessible(true);
        cache.set(null, null);
        Field dao = ContactDatabaseRepository.class.getDeclaredField("mDaoSession");
        dao.setAccessible(true);
        dao.set(ContactDatabaseRepository.getInstance(), TestSupport.app().getDaoSession());
    }

    /**
     * The contacts page of the main screen, on the given tab (0 recent, 1 list), once its list
     * shows someone (the list's first row is its header).
     */
    static RecyclerView open(MainActivity main, int tab) {
        main.findViewById(R.id.Contacts).performClick();
        ((TabLayout) main.findViewById(R.id.contact_tab_layout)).getTabAt(tab).select();
        RecyclerView list = main.findViewById(tab == 0 ? R.id.recent_recycler_view : R.id.contact_recycler_view);
        TestSupport.waitFor("contacts", () -> list.getChildCount() > tab);
        return list;
    }

    /** The first text of each row on screen. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(firstText(list.getChildAt(i)));
        return rows;
    }

    /** The row on screen whose first text is the given one. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.equals(firstText(list.getChildAt(i)))) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static String firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }
}
