/*
 * Shows the contact list: a RecyclerView fed by a MemberAdapter with one organization header row,
 * letter section titles drawn by a TitleItemDecoration, and an A–Z side bar that jumps to the
 * first member of a letter. Taps on the header or a member, pull to refresh and the refresh and
 * search menu items are passed to the presenter set through setPresenter. The presenter answers
 * through setContactData, setRefreshing, sendMessage and the show*Ui methods. Views are built in
 * onCreateView, loading starts with presenter.start() when the fragment is first visible, and
 * onDestroy destroys and drops the presenter; each presenter call is skipped while it is null.
 */
package com.lorbero.weblib.contact.list;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.contact.group.ContactGroupActivity;
import com.lorbero.weblib.contact.search.ContactSearchActivity;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.LazyLoadBaseFragment;
import com.lorbero.weblib.widget.SideBar;
import com.lorbero.weblib.widget.adapter.MemberAdapter;
import com.lorbero.weblib.widget.recyclerview.TitleItemDecoration;

import java.util.LinkedList;
import java.util.List;

/**
 * 联系人列表界面的Fragment。
 */

public class ContactListFragment extends LazyLoadBaseFragment implements ContactListContract.View {
    private ContactListContract.Presenter mPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    private MemberAdapter mMemberAdapter;
    /**
     * Header tags matched in the header click listener; initData only adds a TAG_ORGANIZATION
     * header.
     */
    private static final int TAG_SELFBUILT_GROUP = 0;
    private static final int TAG_ORGANIZATION = 1;

    /**
     * The arrow entry scrolls to position 0, the top of the list including the header. Any other
     * letter scrolls to the adapter's first position for that sort letter, with offset 0 placing
     * that row at the top; -1 means no member has that letter, so the list stays where it is.
     */
    private SideBar.OnTouchLetterChangedListener mOnTouchLetterChangedListener = letter -> {
        if (letter == '\u2191') {
            mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            int position = mMemberAdapter.getSortLetterPosition(String.valueOf(letter));
            if (position != -1) {
                mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    };

    /**
     * Header rows handed to MemberAdapter; initData clears and refills it on every onCreateView,
     * so recreating the view does not add a second organization header.
     */
    private final List<MemberAdapter.Header> mHeaderList = new LinkedList<>();

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    /**
     * LOLLIPOP is required by getDrawable(int, Theme), used in initListView.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_list, container, false);
        // initData runs first so the header is already in mHeaderList when initListView builds the
        // adapter from it.
        initData(root.getContext());
        initView(root);
        return root;
    }

    private void initData(@NonNull Context context) {
        mHeaderList.clear();
        mHeaderList.add(new MemberAdapter.Header(TAG_ORGANIZATION, context.getString(R.string.contact_list_group), R.drawable.ic_group));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    private void initView(View root) {
        mSwipeRefreshLayout = root.findViewById(R.id.contact_swipe_refresh_layout);
        // If no presenter is set, the spinner started by the swipe gesture is stopped at once and
        // the user is told to restart, instead of it spinning forever.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mPresenter != null) {
                mPresenter.getContactData();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(getContext(), "数据加载失败，请尝试重启应用");
            }
        });

        initListView(root);

        initSideBar(root);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    private void initListView(View root) {
        mMemberAdapter = new MemberAdapter(mHeaderList);
        mMemberAdapter.setHeaderOnClickListener(v -> {
            // Each header view carries its Header as the view tag; its tag value picks the action.
            MemberAdapter.Header header = (MemberAdapter.Header) v.getTag();
            switch (header.getTag()) {
                case TAG_SELFBUILT_GROUP:
                    ToastUtil.show(getContext(), "自建群组");
                    break;
                case TAG_ORGANIZATION:
                    if (mPresenter != null) {
                        mPresenter.openGroup();
                    }
                    break;
                default:
                    break;
            }
        });

        mMemberAdapter.setItemOnClickListener((View v) -> {
            // The member row's tag holds its Member; the presenter decides whether it can be
            // opened.
            Member mMember = (Member) v.getTag();
            if (mPresenter != null) {
                mPresenter.openContactDetail(mMember);
            }
        });
        final RecyclerView mRecyclerView = root.findViewById(R.id.contact_recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(root.getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mMemberAdapter);


        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(root.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider_contact_list, null));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Section titles are 24dp high with 13sp text, both converted to pixels here.
        final TitleItemDecoration titleItemDecoration = new TitleItemDecoration(DensityUtil.convertDPToPixel(24), DensityUtil.convertSPToPixel(13));
        titleItemDecoration.setAdapter(new TitleItemDecoration.Adapter() {
            @Override

            public boolean hasTitle(int position) {
                // Rows before getFirstPosition are header rows and never get a title. A member row
                // gets a title only when it is the first row of its sort letter: if rows 1 and 2
                // are both "A" and getSortLetterPosition("A") returns 1, only row 1 draws "A".
                int firstPosition = mMemberAdapter.getFirstPosition();
                if (position < firstPosition) {
                    return false;
                } else {
                    Member mMember = mMemberAdapter.getDataOnPos(position);
                    return mMemberAdapter.getSortLetterPosition(mMember.getSortLetters()) == position;
                }
            }

            @Override

            public String getTitle(int position) {
                Member mMember = mMemberAdapter.getDataOnPos(position);
                return mMember.getSortLetters();
            }
        });
        mRecyclerView.addItemDecoration(titleItemDecoration);
    }

    private void initSideBar(View root) {
        SideBar mSideBar = root.findViewById(R.id.contact_side_bar);
        // The arrow entry stands for the top of the list; every other entry is looked up as a sort
        // letter string, "#" included.
        mSideBar.setLetters(new char[]{'\u2191', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
                'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'});
        mSideBar.setOnTouchListener(mOnTouchLetterChangedListener);
        final TextView mSideBarTextView = root.findViewById(R.id.side_bar_text_view);
        // Shows the touched letter in side_bar_text_view while the side bar is touched and removes
        // it from layout with GONE when hidden.
        SideBar.ToastView toastView = new SideBar.ToastView() {
            @Override

            public void showToast(String text) {
                mSideBarTextView.setText(text);
                mSideBarTextView.setVisibility(View.VISIBLE);
            }

            @Override

            public void hide() {
                mSideBarTextView.setVisibility(View.GONE);
            }
        };

        mSideBar.setToastView(toastView);
    }

    @Override

    public void onDestroy() {
        super.onDestroy();

        // Destroying the presenter makes it drop its view; clearing the field makes later refresh,
        // click and menu events do nothing.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    @Override

    protected void onFragmentFirstVisible() {
        // Loading is put off until the fragment is first visible; if setPresenter was never
        // called, no data is ever loaded.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contact_list, menu);
        // While a refresh runs, the default menu group 0 (items not in a group) is disabled;
        // setRefreshing invalidates the menu so this is re-evaluated whenever loading starts or
        // stops.
        if (mSwipeRefreshLayout.isRefreshing()) {
            menu.setGroupEnabled(0, false);
        }
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // A refresh request while one is already running is consumed without starting a
                // second load.
                if (mPresenter != null && !mSwipeRefreshLayout.isRefreshing()) {
                    mPresenter.getContactData();
                }
                return true;
            case R.id.action_search:
                if (mPresenter != null) {
                    mPresenter.searchContact();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override

    public void setPresenter(ContactListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override

    public void setContactData(List<Member> data) {
        // A null list leaves the current data shown; otherwise the adapter's data is replaced and
        // the whole list is redrawn.
        if (data != null) {
            mMemberAdapter.updateData(data);
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    @Override

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
        //更新菜单状态
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override

    public void sendMessage(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    @Override

    public void showContactDetailUi(Member member) {
        ContactDetailActivity.activityStart(getContext(), member);
    }

    @Override

    public void showOrganizationUi() {
        ContactGroupActivity.activityStart(getContext(), "0", getString(R.string.contact_list_group));
    }

    @Override

    public void showSearchContactUi() {
        // getContext() is null once the fragment is detached, so the search screen is only opened
        // while attached.
        if (getContext() != null) {
            ContactSearchActivity.activityStart(getContext());
        }
    }
}
