/*
 * Builds the contacts screen as two pages in a ViewPager with tabs: recent contacts first, then
 * the contact list. onCreate finds or creates both page fragments and binds a new presenter to
 * each, using the repositories returned by getInstance. onCreateView then wires the pager and the
 * tab layout to each other. Menu visibility flows down from this fragment. When its menu is shown
 * or hidden, the current page follows, and each page that becomes primary takes this fragment's
 * current visibility.
 */
package com.lorbero.weblib.contact;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.contact.list.ContactListFragment;
import com.lorbero.weblib.contact.list.ContactListPresenter;
import com.lorbero.weblib.contact.recent.ContactRecentFragment;
import com.lorbero.weblib.contact.recent.ContactRecentPresenter;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.RecentContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.widget.adapter.DefaultFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录页：两个标签页，最近联系人与联系人列表，各带自己的 Presenter。
 */
public class ContactFragment extends Fragment {
    /**
     * The page order here is the tab order: index 0 is recent and index 1 is the list.
     * setMenuVisibility indexes into this list by the pager's current item.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ViewPager mViewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages and their presenters are made once; a rebuilt view gets them back from the
        // child fragment manager.
        ContactRecentFragment recent = null;
        ContactListFragment list = null;
        // If more than one fragment of the same type is found, the last one found is used.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ContactRecentFragment) {
                recent = (ContactRecentFragment) fragment;
            } else if (fragment instanceof ContactListFragment) {
                list = (ContactListFragment) fragment;
            }
        }
        if (recent == null) {
            recent = new ContactRecentFragment();
        }
        if (list == null) {
            list = new ContactListFragment();
        }
        // A presenter is created on every onCreate, even for a reused fragment, and the new object
        // is not stored in this class.
        new ContactRecentPresenter(recent, RecentContactRepository.getInstance(ContactRemoteRepository.getInstance()));
        new ContactListPresenter(list, ContactRepository.getInstance(ContactRemoteRepository.getInstance(),
                ContactDatabaseRepository.getInstance()));
        // onCreate runs once per fragment instance, so the list ends up with exactly two entries.
        mFragmentList.add(recent);
        mFragmentList.add(list);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact, container, false);
        TabLayout tabLayout = root.findViewById(R.id.contact_tab_layout);
        mViewPager = root.findViewById(R.id.contact_view_pager);
        mViewPager.setAdapter(new DefaultFragmentPagerAdapter(getChildFragmentManager(), mFragmentList) {
            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
                // The pages' menus (refresh, search) show only while this tab itself is shown.
                ((Fragment) object).setMenuVisibility(isMenuVisible());
            }
        });
        // The two listeners link both ways: swiping the pager updates the selected tab, and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        return root;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // mViewPager is null until onCreateView has run, and setMenuVisibility can be called
        // before the view exists.
        if (mViewPager != null) {
            mFragmentList.get(mViewPager.getCurrentItem()).setMenuVisibility(menuVisible);
        }
    }
}
