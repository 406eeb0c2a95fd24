/*
 * Shows contacts as a selectable member list with two header rows, an alphabetic side bar and
 * letter section titles. Members come from ContactRepository for the current server, through a
 * callback that loads them into MemberAdapter. The selection comes from the "new_list" argument,
 * and refreshCheckBox pushes it into the adapter. Checkbox changes go to the host through
 * OnFragmentInteractionListener, which the host must implement. The organization header opens a
 * group picker, and its result replaces the selection and asks the host to refresh.
 */
package com.lorbero.weblib.resourcesharing.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.resourcesharing.OnFragmentInteractionListener;
import com.lorbero.weblib.resourcesharing.group.SharingContactGroupActivity;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.SideBar;
import com.lorbero.weblib.widget.adapter.MemberAdapter;
import com.lorbero.weblib.widget.recyclerview.TitleItemDecoration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SharingContactListFragment
             extends Fragment
{
    /**
     * The only request code that onActivityResult acts on; any other request goes straight to
     * super.
     */
    public static final int               REQUEST_CODE_ADDED_LIST = 110;
    private static final int              TAG_SELFBUILT_GROUP     = 0;
    private static final int              TAG_ORGANIZATION        = 1;
    /**
     * Two fixed header rows. The list is cleared before it is refilled, so a recreated view does
     * not add them twice.
     */
    private final     List<MemberAdapter.Header> mHeaderList             = new LinkedList<>();
    private MemberAdapter                 mMemberAdapter;
    private OnFragmentInteractionListener listener;
    private List<Member>                  mMemberList;
    private ArrayList<Contact>            mNewReceiverList;
    private LinearLayoutManager           mLinearLayoutManager;
    /**
     * This listener reads mLinearLayoutManager and mMemberAdapter only when it is touched, so
     * initListView must run before the side bar can fire. '↑' jumps to the top, including the
     * headers. Any other letter scrolls to the first member with that sort letter, and -1 (no such
     * member) leaves the list where it is.
     */
    private SideBar.OnTouchLetterChangedListener mOnTouchLetterChangedListener = touchLetter -> {
        if (touchLetter == '↑')
        {
            mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        else
        {
            int position = mMemberAdapter.getSortLetterPosition(String.valueOf(touchLetter)); // 根据字母位置返回 RecyclerView 当前 item 对应的条目
            if (position != -1)
            {
                mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    };
    /**
     * Created once in refreshData and reused on later loads.
     */
    private ContactDataSource.GetContactDataCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public static SharingContactListFragment newInstance(ArrayList<Contact> selectedList)
    {
        Bundle args = new Bundle();
        // The same key the activity uses for its saved list; onCreateView reads it back.
        args.putParcelableArrayList("new_list", selectedList);
        SharingContactListFragment fragment = new SharingContactListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
        {
            listener = (OnFragmentInteractionListener) context;
        }
        else
        {
            // The host must implement OnFragmentInteractionListener, because checkbox changes and
            // the group picker result reach it only through that interface.
            throw new RuntimeException(context.toString()
                    + "must implement OnFragmentInteractionListener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_contact_list,
                container,
                false);

        // The selection is read from the arguments again each time the view is created.
        if (getArguments() != null)
        {
            mNewReceiverList = getArguments().getParcelableArrayList("new_list");
        }

        // initData must come first, because initView builds MemberAdapter from mHeaderList and
        // then starts loading.
        initData(view.getContext());

        initView(view);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-applies the selection when the fragment comes back, for example after the group
        // picker has changed it.
        refreshCheckBox();
    }

    private void initData(Context context)
    {
        mHeaderList.clear();
        mHeaderList.add(new MemberAdapter.Header(TAG_SELFBUILT_GROUP,
                context.getString(R.string.contact_list_selfbuild_group),
                R.drawable.ic_selfbuilt_group));
        mHeaderList.add(new MemberAdapter.Header(TAG_ORGANIZATION,
                context.getString(R.string.contact_list_group),
                R.drawable.ic_group));

    }

    private void initView(View view)
    {
        SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.contact_swipe_refresh_layout);
        // Pull-to-refresh is turned off; data loads only through refreshData.
        mSwipeRefreshLayout.setEnabled(false);
        initListView(view);
        initSideBar(view);
        refreshData();
    }

    private void refreshData()
    {
        if (callback == null)
        {
            callback = new ContactDataSource.GetContactDataCallback() {
                @Override
                public void onLoaded(List<Member> data, ServerInfo requestServerInfo)
                {

                    // Each successful load replaces the whole member list, and the selection is
                    // then re-applied to the new rows.
                    mMemberList = data;
                    mMemberAdapter.updateData(mMemberList);
                    refreshCheckBox();
                }

                @Override
                public void onFailed(String message, ServerInfo requestServerInfo)
                {
                    // The load can finish after the fragment is detached. With no context, the
                    // failure is dropped without a toast.
                    Context context = getContext();
                    if (context == null)
                    {
                        return;
                    }
                    ToastUtil.show(context, context.getString(R.string.fetch_fail));
                }
            };
        }
        // Loads members for the server given by the application's getCurrentServer; the results
        // arrive through callback.
        ContactRepository.getInstance(ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()).getContactData(
                callback, WebLibApplication.getMyApplication().getCurrentServer());
    }

    /**
     * Package-private so that the activity can call it after each edit to the receiver list.
     */
    void refreshCheckBox()
    {
        mMemberAdapter.updateSelectedList(mNewReceiverList);
        mMemberAdapter.notifyDataSetChanged();
    }

    private void initListView(View view)
    {
        mMemberAdapter = new MemberAdapter(mHeaderList);
        mMemberAdapter.setIsOptional(true);
        mMemberAdapter.setHeaderOnClickListener(v -> {
            MemberAdapter.Header header = (MemberAdapter.Header) v.getTag();
            switch (header.getTag())
            {
                case TAG_SELFBUILT_GROUP:
                    ToastUtil.show(getContext(), "自建群组");
                    break;
                case TAG_ORGANIZATION:
                    // Opens the group picker with this fragment as the caller and passes the
                    // current selection; its result comes back through onActivityResult.
                    SharingContactGroupActivity.activityStartForResult(this,
                            "0",
                            getString(R.string.contact_list_group), mNewReceiverList);
                    break;
            }
        });
        // Every checkbox change is forwarded to the host's updateSelectedList, which edits its
        // list and then calls refreshCheckBox on this fragment.
        mMemberAdapter.setOnCheckBoxChangeListener((contact, isChecked) -> listener.updateSelectedList(contact, isChecked));
        RecyclerView mRecyclerView = view.findViewById(R.id.contact_recycler_view);

        mLinearLayoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mMemberAdapter);

        // RecyclerView 分隔线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider_contact_list, null));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // item = title + content
        TitleItemDecoration decoration = new TitleItemDecoration(DensityUtil.convertDPToPixel(24),
                DensityUtil.convertSPToPixel(13));
        decoration.setAdapter(new TitleItemDecoration.Adapter() {
            @Override
            public boolean hasTitle(int position)
            {
                // Positions before getFirstPosition are header rows and get no title. A member
                // gets a title only when it is the first row of its letter. For example, if
                // members at 2 and 3 both sort under "A" and getSortLetterPosition("A") returns 2,
                // only position 2 draws the "A" title.
                if (position < mMemberAdapter.getFirstPosition())
                {
                    return false;
                }

                Member mMember = mMemberAdapter.getDataOnPos(position);
                return mMemberAdapter.getSortLetterPosition(mMember.getSortLetters()) == position;
            }

            @Override
            public String getTitle(int position)
            {
                Member mMember = mMemberAdapter.getDataOnPos(position);
                return mMember.getSortLetters();
            }
        });
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Acts only on the group picker's request with the result code checked here. A missing
        // "added_list" keeps the old selection but still refreshes.
        if (resultCode == 0xc9
                && requestCode == REQUEST_CODE_ADDED_LIST)
        {
            ArrayList<Contact> mAddedReceiverList = data.getParcelableArrayListExtra("added_list");
            if (mAddedReceiverList != null)
            {
                mNewReceiverList.clear();
                mNewReceiverList.addAll(mAddedReceiverList);
            }
            refreshCheckBox();
            // Passing a null contact makes the host add nothing and only refresh its strip and
            // both fragments.
            listener.updateSelectedList(null, true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initSideBar(View view)
    {
        SideBar mSideBar = view.findViewById(R.id.contact_side_bar);
        // The touch listener treats '↑' as a jump to the top; the letters and '#' are looked up
        // through getSortLetterPosition.
        mSideBar.setLetters(new char[] {'↑',
                'A',
                'B',
                'C',
                'D',
                'E',
                'F',
                'G',
                'H',
                'I',
                'J',
                'K',
                'L',
                'M',
                'N',
                'O',
                'P',
                'Q',
                'R',
                'S',
                'T',
                'U',
                'V',
                'W',
                'X',
                'Y',
                'Z',
                '#'});
        mSideBar.setOnTouchListener(mOnTouchLetterChangedListener);
        TextView mSideBarTextView = view.findViewById(R.id.side_bar_text_view);
        // Shows the touched letter in an overlay TextView, and hide removes it from the layout.
        mSideBar.setToastView(new SideBar.ToastView() {
            @Override
            public void showToast(String touchLetter)
            {
                mSideBarTextView.setText(touchLetter);
                mSideBarTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void hide()
            {
                mSideBarTextView.setVisibility(View.GONE);
            }
        });
    }
}
