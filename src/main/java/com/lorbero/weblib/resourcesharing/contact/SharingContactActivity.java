/*
 * Lets the user edit a list of share receivers, seeded from the launching intent's "receivers"
 * extra, and returns the edited list as a result. Two paged fragments and a horizontal strip of
 * added receivers all report check changes through updateSelectedList. That method edits
 * mNewReceiverList and then refreshes the strip and both fragments' checkboxes. mOldReceiverList
 * keeps the starting list, so leaving with changes asks first. The confirm button returns the new
 * list under RESULT_RECEIVER with RECEIVER_RESULT_CODE, and the working list survives recreation
 * through the saved instance state.
 */
package com.lorbero.weblib.resourcesharing.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.resourcesharing.OnFragmentInteractionListener;
import com.lorbero.weblib.resourcesharing.adapter.AddedReceiverAdapter;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.dialog.ConfirmOrCancelDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SharingContactActivity extends AppCompatActivity implements OnFragmentInteractionListener
{
	public static final  String        TAG                   = "SharingContactActivity";
	/**
	 * Result code passed to setResult by finishWithData, together with the list stored under
	 * RESULT_RECEIVER.
	 */
	public static final  int           RECEIVER_RESULT_CODE  = 100;
	public static final  String        RESULT_RECEIVER       = "RESULT_RECEIVER";
	/**
	 * Bundle key for the working list in saved state; the fragments' newInstance uses the same
	 * literal for their arguments.
	 */
	public static final  String        NEW_LIST              = "new_list";
	@BindView(R.id.added_receiver_list) RecyclerView mAddedList;
	@BindView(R.id.tab_layout)          TabLayout    mTabLayout;
	@BindView(R.id.view_pager)          ViewPager    mViewPager;
	@BindView(R.id.bottom_bar)          BottomBar    mBottomBr;
	private               SharingContactRecentFragment mRecentFragment;
	private               SharingContactListFragment   mListFragment;
	private               AddedReceiverAdapter         mAddedReceiverAdapter;
	/**
	 * Working list that every add or remove edits. It starts with the same items as
	 * mOldReceiverList, in the same order, so an untouched session compares equal in
	 * isOldEqualsToNew.
	 */
	private               ArrayList<Contact>           mNewReceiverList      = new ArrayList<>();
	/**
	 * Receivers passed in by the intent; this list is never edited and serves only as the baseline
	 * for isOldEqualsToNew.
	 */
	private               ArrayList<Contact>           mOldReceiverList;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_sharing_contact);
		ButterKnife.bind(this);

		// initView seeds the working list from the intent and builds the fragments before any
		// saved list is applied. The restored list then replaces that seed, and initData hands the
		// final list to the strip adapter.
		initView();
		if (savedInstanceState != null)
		{
			ArrayList<Contact> savedList = savedInstanceState.getParcelableArrayList(NEW_LIST);
			mNewReceiverList.clear();
			mNewReceiverList.addAll(savedList);
		}
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(NEW_LIST, mNewReceiverList);
	}

	private void initView()
	{
		// The launching intent must carry the "receivers" extra, because the addAll below reads
		// from it.
		mOldReceiverList = getIntent().getParcelableArrayListExtra("receivers");
		mNewReceiverList.addAll(mOldReceiverList);
		initBottomBar();
		// The fragments are created with the list as it stands at this point, before onCreate
		// applies any saved list.
		initViewPager();
		initTabLayout();
		initSelectedLV();
	}

	private void initData()
	{
		mAddedReceiverAdapter.setContactList(mNewReceiverList);
		mAddedReceiverAdapter.notifyDataSetChanged();
	}

	private void initBottomBar()
	{
		mBottomBr.setCustomButton(R.id.button_custom1, R.drawable.ic_check_green);
		mBottomBr.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
		// custom1 confirms and returns the working list. custom5 goes through onBackPressed, so
		// the discard prompt applies to it as well.
		mBottomBr.setOnButtonClickListener(view -> {
			switch (view.getId())
			{
				case R.id.button_custom1:
					finishWithData(mNewReceiverList);
					break;
				case R.id.button_custom5:
					onBackPressed();
					break;
			}
		});
	}

	@Override public void onBackPressed()
	{
		// Any difference from the starting list shows a prompt before leaving. Only the confirm
		// listener finishes the activity, and it finishes without setting a result.
		if (!isOldEqualsToNew())
		{
			String mTitle = "放弃这次改动？";
			ConfirmOrCancelDialog.Builder mBuilder = new ConfirmOrCancelDialog.Builder(this, mTitle);
			mBuilder.setConfirmListener((dialog, which) -> {
				dialog.dismiss();
				finish();
			});
			mBuilder.create().show();
		}
		else
		{
			finish();
		}
	}

	private void initViewPager()
	{
		List<Fragment> fragmentList = new ArrayList<>();

		mRecentFragment = SharingContactRecentFragment.newInstance(mNewReceiverList);
		fragmentList.add(mRecentFragment);

		mListFragment = SharingContactListFragment.newInstance(mNewReceiverList);
		fragmentList.add(mListFragment);

		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mViewPager.setCurrentItem(0);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i2)
			{

			}

			@Override
			public void onPageSelected(int index)
			{
				switch (index)
				{
					case 0:
						// The pager has two pages, but the tab bar has a tab at position 1 with no
						// page. Page 1 therefore maps to the last tab rather than to tab 1.
						Objects.requireNonNull(mTabLayout.getTabAt(0)).select();
						break;
					case 1:
						Objects.requireNonNull(mTabLayout.getTabAt(mTabLayout.getTabCount() - 1)).select();
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i)
			{

			}
		});
	}

	private void initTabLayout()
	{
		// Tab 0 is selected before the listener is added, so this first selection does not move
		// the pager.
		Objects.requireNonNull(mTabLayout.getTabAt(0)).select();
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				switch (tab.getPosition())
				{
					case 0:
						mViewPager.setCurrentItem(0, true);
						break;
					case 1:
						// Tab 1 has no page behind it; selecting it only shows a toast, and the
						// pager stays where it is.
						ToastUtil.show(SharingContactActivity.this, "收藏功能暂不支持");
						break;
					case 2:
						mViewPager.setCurrentItem(1, true);
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});
	}

	private void initSelectedLV()
	{

		if (mAddedReceiverAdapter == null)
		{
			// The adapter is built once. Tapping an item in the strip removes that receiver by its
			// position through updateSelectedList with status false. updateSelectedList already
			// refreshes both fragments, so the two calls after it repeat that refresh.
			mAddedReceiverAdapter = new AddedReceiverAdapter(this, (position, v) -> {
				updateSelectedList(mNewReceiverList.get(position), false);
				mRecentFragment.refreshCheckBox();
				mListFragment.refreshCheckBox();
			});
		}
		LinearLayoutManager mHorizontalLM = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mAddedList.setLayoutManager(mHorizontalLM);
		mAddedList.setAdapter(mAddedReceiverAdapter);
	}


	/**
	 * 无论添加还是移除，立即刷新RecyclerView
	 */
	@Override
	public void updateSelectedList(Contact contact, boolean status)
	{
		// Adding checks for duplicates by key only within the same type: Member and GroupMember by
		// account, Group by id. For example, adding a Member with account "a" while a GroupMember
		// "a" is listed appends it, because only Member entries are compared. Any other Contact
		// subtype is appended without a check. A null contact is never added, so
		// updateSelectedList(null, true) only refreshes the views.
		if (status)
		{
			boolean isExisted = false;
			if (contact instanceof Member || contact instanceof GroupMember)
			{
				if (contact instanceof Member)
				{
					String account = ((Member) contact).getAccount();
					for (Contact mContact : mNewReceiverList)
					{
						if (mContact instanceof Member && account.equals(((Member) mContact).getAccount()))
						{
							isExisted = true;
						}
					}
				}
				else
				{
					String account = ((GroupMember) contact).getAccount();
					for (Contact mContact : mNewReceiverList)
					{
						if (mContact instanceof GroupMember && account.equals(((GroupMember) mContact).getAccount()))
						{
							isExisted = true;
						}
					}
				}
			}
			else if (contact instanceof Group)
			{
				String id = ((Group) contact).getId();
				for (Contact mContact : mNewReceiverList)
				{
					if (mContact instanceof Group && id.equals(((Group) mContact).getId()))
					{
						isExisted = true;
					}
				}
			}
			if (!isExisted && contact != null)
			{
				mNewReceiverList.add(contact);
			}
		}
		else
		{
			// Removing a Member or a GroupMember drops every entry of either type with the same
			// account. Removing a Group drops every Group with the same id. The iterator's remove
			// keeps the loop valid while deleting, and other subtypes are not removed.
			if (contact instanceof Member || contact instanceof GroupMember)
			{
				if (contact instanceof Member)
				{
					String account = ((Member) contact).getAccount();
					for (Iterator<Contact> mIterator = mNewReceiverList.iterator(); mIterator.hasNext(); )
					{
						Contact mContact = mIterator.next();
						if ((mContact instanceof GroupMember && ((GroupMember) mContact).getAccount().equals(account))
								|| (mContact instanceof Member && ((Member) mContact).getAccount().equals(account)))
						{
							mIterator.remove();
						}
					}
				}
				else
				{
					String account = ((GroupMember) contact).getAccount();
					for (Iterator<Contact> mIterator = mNewReceiverList.iterator(); mIterator.hasNext(); )
					{
						Contact mContact = mIterator.next();
						if ((mContact instanceof GroupMember && ((GroupMember) mContact).getAccount().equals(account))
								|| (mContact instanceof Member && ((Member) mContact).getAccount().equals(account)))
						{
							mIterator.remove();
						}
					}
				}
			}
			else if (contact instanceof Group)
			{
				String id = ((Group) contact).getId();
				for (Iterator<Contact> mIterator = mNewReceiverList.iterator(); mIterator.hasNext(); )
				{
					Contact mContact = mIterator.next();
					if ((mContact instanceof Group && ((Group) mContact).getId().equals(id)))
					{
						mIterator.remove();
					}
				}
			}
		}

		// This runs after both branches, so the strip and both fragments' checkboxes always match
		// the list after the edit.
		mAddedReceiverAdapter.notifyDataSetChanged();
		mRecentFragment.refreshCheckBox();
		mListFragment.refreshCheckBox();
	}

	private void finishWithData(ArrayList<Contact> data)
	{
		Intent mIntent = new Intent();
		mIntent.putParcelableArrayListExtra(RESULT_RECEIVER, data);
		setResult(RECEIVER_RESULT_CODE, mIntent);

		finish();
	}

	/**
	 * The comparison is order-sensitive: same size, same class at each index, and the same account
	 * (Member, GroupMember) or id (Group). Old [A, B] against new [B, A] returns false, so
	 * removing a receiver and adding it back at the end still counts as a change. Entries of any
	 * other class compare equal once their classes match.
	 */
	private boolean isOldEqualsToNew()
	{
		if (mOldReceiverList.size() != mNewReceiverList.size())
		{
			return false;
		}

		int size = mOldReceiverList.size();
		for (int i = 0; i < size; i++)
		{
			if (mOldReceiverList.get(i).getClass() != mNewReceiverList.get(i).getClass())
			{
				return false;
			}

			if (mOldReceiverList.get(i) instanceof Member)
			{
				if (!((Member) mOldReceiverList.get(i)).getAccount().equals(((Member) mNewReceiverList.get(i)).getAccount()))
				{
					return false;
				}
			}
			else if (mOldReceiverList.get(i) instanceof Group)
			{
				if (!((Group) mOldReceiverList.get(i)).getId().equals(((Group) mNewReceiverList.get(i)).getId()))
				{
					return false;
				}
			}
			else if (mOldReceiverList.get(i) instanceof GroupMember)
			{
				if (!((GroupMember) mOldReceiverList.get(i)).getAccount().equals(((GroupMember) mNewReceiverList.get(i)).getAccount()))
				{
					return false;
				}
			}
		}
		return true;
	}

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private List<Fragment> mFragmentList;

		MyFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList)
		{
			super(fragmentManager);
			mFragmentList = fragmentList;
		}

		@Override public Fragment getItem(int position)
		{
			return mFragmentList.get(position);
		}

		@Override public Object instantiateItem(ViewGroup container, int position)
		{
			// After recreation, super.instantiateItem returns the fragment the FragmentManager
			// already holds instead of calling getItem. The list and the activity's fragment
			// fields are therefore updated to the live instances that refreshCheckBox must reach.
			// Position 0 is the recent fragment, and any other position is the list fragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragmentList.set(position, fragment);
			if (position == 0)
			{
				mRecentFragment = (SharingContactRecentFragment) fragment;
			}
			else
			{
				mListFragment = (SharingContactListFragment) fragment;
			}
			return fragment;
		}

		@Override public int getCount()
		{
			return mFragmentList.size();
		}
	}

}
