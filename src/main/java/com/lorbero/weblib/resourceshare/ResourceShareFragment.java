/*
 * Shows two tabbed lists for the signed-in member: resources received from others, and the
 * member's own share records. Both lists load page by page from remote repositories and reload on
 * pull, tab switch, network change or a result from a child screen. Each load callback turns
 * server records into list items, fills sender or recipient names and avatars from a contact
 * lookup kept in mProfileMap, and sets the adapter's has-more flag by comparing the list size
 * before and after the page. Scroll listeners ask for the next page when the last row shows, and
 * swipe actions on rows save, delete or cancel shares. Saving goes through a repository-choice
 * dialog and a save-place screen whose result comes back in onActivityResult.
 */
package com.lorbero.weblib.resourceshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.ServerInfoDao;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.bean.response.DeleteReceivedResponse;
import com.lorbero.weblib.bean.response.DeleteSharedResponse;
import com.lorbero.weblib.bean.response.GetMyReceiveResponse;
import com.lorbero.weblib.bean.response.GetMySharedResponse;
import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.selectsaveplace.SelectSavePlaceActivity;
import com.lorbero.weblib.resourceshare.adapter.ReceiveAdapter;
import com.lorbero.weblib.resourceshare.adapter.ShareAdapter;
import com.lorbero.weblib.resourceshare.model.ReceiveItem;
import com.lorbero.weblib.resourceshare.model.ShareItem;
import com.lorbero.weblib.resourceshare.model.source.DeleteReceivedData;
import com.lorbero.weblib.resourceshare.model.source.DeleteSharedData;
import com.lorbero.weblib.resourceshare.model.source.ReceiveData;
import com.lorbero.weblib.resourceshare.model.source.SaveReceivedData;
import com.lorbero.weblib.resourceshare.model.source.ShareData;
import com.lorbero.weblib.resourceshare.model.source.remote.DeleteReceiveRepository;
import com.lorbero.weblib.resourceshare.model.source.remote.DeleteSharedRepository;
import com.lorbero.weblib.resourceshare.model.source.remote.MyReceiveRepository;
import com.lorbero.weblib.resourceshare.model.source.remote.MySharedRepository;
import com.lorbero.weblib.resourceshare.model.source.remote.SaveReceivedRepository;
import com.lorbero.weblib.resourceshare.receive.ReceiveDetailActivity;
import com.lorbero.weblib.resourceshare.share.ShareDetailActivity;
import com.lorbero.weblib.resourcesharing.ResourceSharingActivity;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.MyUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.LazyLoadBaseFragment;
import com.lorbero.weblib.widget.dialog.SelectResourceRepositoryDialog;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.PlusItemSlideCallback;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.WItemTouchHelperPlus;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Loads a tab only when it is first shown while its list is empty, and handles the repository
 * dialog's choices to start the save flow.
 */
public class ResourceShareFragment extends LazyLoadBaseFragment implements TabHost.OnTabChangeListener, SelectResourceRepositoryDialog.SelectResourceRepositoryDialogListener {

    public static final String TAG = "ResourceShareFragment";

    /**
     * Tag under which the repository-choice dialog is added to the activity's fragment manager.
     */
    private final static String TAG_SELECT_RESOURCE_REPOSITORY_DIALOG = "SelectResourceRepositoryDialog";
    private FloatingActionButton mAddShareButton;

    /**
     * 接收tab
     */
    private SwipeRefreshLayout mReceiveLayout;
    private RecyclerView mReceiveListView;

    /**
     * 分享tab
     */
    private SwipeRefreshLayout mShareLayout;
    private RecyclerView mShareListView;

    /**
     * Tab tags. Tab index 0 is TAB1 and index 1 is TAB2 because of the order they are added in
     * onCreateView, and loadMoreData and the tab-bar click rely on those indices.
     */
    private static final String TAB1 = "my_receive";
    private static final String TAB2 = "share_record";
    private TabHost mTabHost;
    private LinearLayout mTabLayout;

    public MainActivity.MyTouchListener mTouchListener;

    /**
     * Page size sent with each request, and also the has-more threshold: a page that adds fewer
     * items than this ends paging for that list.
     */
    private static final int PAGE_LIMIT = 100;

    /**
     * Request codes for child screens. When the sharing screen, the share detail screen or the
     * receive detail screen returns RESULT_OK, both lists reload.
     */
    private static final int REQUEST_SHARE_RESOURCE = 109;

    private static final int REQUEST_SAVE_RECEIVE = 110;
    private static final int REQUEST_DELETE_RECEIVE = 111;
    private static final int REQUEST_CANCEL_SHARE = 112;

    /**
     * Request code for the save-place screen started by showSelectSavePlaceUI.
     */
    private static final int REQUEST_CODE_SELECT_SAVE_PLACE = 1003;

    private List<ReceiveItem> mReceiveDatas;
    private ReceiveAdapter mReceiveAdapter;
    private List<ShareItem> mShareDatas;
    private ShareAdapter mShareAdapter;

    /**
     * Maps an account to {name, portrait, position}. Each non-empty receive or share page clears
     * it before use, and both loads share it, so one load's entries can be replaced by the
     * other's.
     */
    private HashMap<String, String[]> mProfileMap;
    /**
     * List sizes before and after the latest page; their difference is the number of items the
     * page added. pre_* is reset to 0 on refresh and set to the current size before a load-more
     * request.
     */
    private int pre_rec_len = 0;
    private int new_rec_len = 0;
    private int pre_sha_len = 0;
    private int new_sha_len = 0;

    LinearLayoutManager mReceiveManager;
    LinearLayoutManager mShareManager;
    /**
     * Index of the last visible row, updated on every scroll and compared with the adapter's item
     * count when scrolling stops.
     */
    private int mLastReceiveItem = 0;
    private int mLastShareItem = 0;

    /**
     * Image centred over the tab content and shown instead of the lists while offline.
     */
    private SimpleDraweeView offline_view;

    /**
     * Set once in onCreate and reused by every receive and share request.
     */
    private int memberId;// 接收和分享记录接口查询参数

    /**
     * Receive-list position chosen for saving; it stays -1 until ReceiveItemSave records one, and
     * is read back when the save-place screen returns.
     */
    private int mNeededSavePosition = -1;

    private SelectResourceRepositoryDialog dialog;

    /**
     * The lists are created here rather than in onCreateView because the adapters wrap these same
     * list objects, and every load clears them and appends to them in place.
     */
    public ResourceShareFragment() {
        // Required empty public constructor
        mReceiveDatas = new ArrayList<>(1);
        mShareDatas = new ArrayList<>(1);
        mProfileMap = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before the view exists so that the first load triggered by visibility already
        // has the member id.
        memberId = getPersonMemberId();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_resource_share, container, false);

        mTabHost = v.findViewById(R.id.share_tabHost);
        mTabLayout = v.findViewById(R.id.tab_layout);
        // setup() must run before addTab when the TabHost is not hosted by a TabActivity, and the
        // order of the addTab calls fixes the tab indices.
        mTabHost.setup();
        TabHost.TabSpec tab1 = mTabHost.newTabSpec(TAB1)
                .setIndicator("我的接收")
                .setContent(R.id.receive_layout);
        mTabHost.addTab(tab1);
        TabHost.TabSpec tab2 = mTabHost.newTabSpec(TAB2)
                .setIndicator("分享记录")
                .setContent(R.id.share_layout);
        mTabHost.addTab(tab2);
        // Added to the tab content FrameLayout as an extra child, centred at 180 by 180 dp; it
        // stays visible until refreshUIByNetworking hides it.
        offline_view = new SimpleDraweeView(getContext());
        offline_view.setImageURI("res:///2131165324");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.convertDPToPixel(180), DensityUtil.convertDPToPixel(180));
        params.gravity = Gravity.CENTER;
        FrameLayout fl = mTabHost.getTabContentView();
        fl.addView(offline_view, params);

        mReceiveLayout = v.findViewById(R.id.receive_layout);
        mShareLayout = v.findViewById(R.id.share_layout);

        mAddShareButton = v.findViewById(R.id.add_share);

        mReceiveListView = v.findViewById(R.id.receive_list);
        mShareListView = v.findViewById(R.id.share_list);

        mTabHost.setOnTabChangedListener(this);
        final ResourceShareFragment fragment = this;
        // Tapping the tab bar smoothly scrolls the current tab's list back to its first row.
        mTabLayout.setOnClickListener(view -> {
            if (fragment.mTabHost.getCurrentTab() == 0) {
                fragment.mReceiveListView.smoothScrollToPosition(0);
            } else if (fragment.mTabHost.getCurrentTab() == 1) {
                fragment.mShareListView.smoothScrollToPosition(0);
            }
        });
        mReceiveManager = new LinearLayoutManager(getContext());
        mReceiveListView.setLayoutManager(mReceiveManager);
        mReceiveListView.addOnScrollListener(mReceiveScrollListener);
        mReceiveAdapter = new ReceiveAdapter(mReceiveDatas, getContext(), false);
        // Row taps open the detail screen, and the two swipe-menu actions save or delete the
        // received item at that index.
        mReceiveAdapter.setItemClickListener(index -> fragment.ReceiveItemClick(index));
        // RecycleItem右滑点击监听
        ItemClickListener mSaveReceiveListener = index -> fragment.ReceiveItemSave(index);
        ItemClickListener mDeleteReceiveListener = index -> fragment.ReceiveItemDelete(index);
        mReceiveAdapter.setItemMoreListener(mSaveReceiveListener, mDeleteReceiveListener);
        mReceiveListView.setAdapter(mReceiveAdapter);

        // RecycleItem分割线
        mReceiveListView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // Swipe-to-reveal handling for row menus; the share list gets the same setup below.
        PlusItemSlideCallback receiveSlideCallback = new PlusItemSlideCallback("slideContainer");
        WItemTouchHelperPlus receiveSwipeHelper = new WItemTouchHelperPlus(receiveSlideCallback);
        receiveSwipeHelper.attachToRecyclerView(mReceiveListView);


        mShareManager = new LinearLayoutManager(getContext());
        mShareListView.setLayoutManager(mShareManager);
        mShareListView.addOnScrollListener(mShareScrollListener);
        mShareAdapter = new ShareAdapter(mShareDatas, getContext(), false);
        mShareAdapter.setItemClickListener(index -> fragment.ShareItemClick(index));
        // RecycleItem右滑取消分享监听
        ItemClickListener mCancelShareListener = index -> fragment.ShareItemCancel(index);
        mShareAdapter.setItemCancelListener(mCancelShareListener);
        mShareListView.setAdapter(mShareAdapter);

        PlusItemSlideCallback shareSlideCallback = new PlusItemSlideCallback("slideContainer");
        WItemTouchHelperPlus shareSwipeHelper = new WItemTouchHelperPlus(shareSlideCallback);
        shareSwipeHelper.attachToRecyclerView(mShareListView);

        // Pull-to-refresh starts enabled and reloads the tab's list from the first page;
        // refreshUIByNetworking turns it off while offline.
        mReceiveLayout.setEnabled(true);
        mShareLayout.setEnabled(true);

        mReceiveLayout.setOnRefreshListener(() -> fragment.refreshReceiveList());
        mShareLayout.setOnRefreshListener(() -> fragment.refreshShareList());

        mAddShareButton.setVisibility(View.VISIBLE);
        // The add button opens the sharing screen, and a RESULT_OK from it reloads both lists in
        // onActivityResult.
        mAddShareButton.setOnClickListener(view -> {
            Intent intent = new Intent(fragment.getContext(), ResourceSharingActivity.class);
            fragment.startActivityForResult(intent, REQUEST_SHARE_RESOURCE);
        });

        return v;
    }

    /** 检测网络状态变化,更新界面
     * @param networking
     */
    public void refreshUIByNetworking(boolean networking) {
        // Offline disables pull-to-refresh, hides both lists and the add button, and shows the
        // offline image. Online reverses this but reloads only the share list; the receive list is
        // loaded by first visibility or a tab change.
        int mViewStatus;
        if (networking) {
            mViewStatus = View.VISIBLE;
        } else {
            mViewStatus = View.GONE;
        }
        mReceiveLayout.setEnabled(networking);
        mShareLayout.setEnabled(networking);
        mReceiveListView.setVisibility(mViewStatus);
        mShareListView.setVisibility(mViewStatus);
        mAddShareButton.setVisibility(mViewStatus);
        if (!networking) {
            offline_view.setVisibility(View.VISIBLE);
        } else {
            offline_view.setVisibility(View.GONE);
            refreshShareList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onFragmentFirstVisible() {
        // First visibility loads the receive list, since the receive tab is the one shown first.
        super.onFragmentFirstVisible();
        refreshReceiveList();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Each time the fragment becomes visible the current network state is applied again; when
        // online this also reloads the share list.
        if (isVisible) {
            refreshUIByNetworking(WebLibApplication.getMyApplication().getNetworking());
        }
    }

    /**
     * Tab切换监听
     */
    @Override
    public void onTabChanged(String tabId) {
        // A tab loads only when its list is empty, so switching back and forth keeps pages already
        // loaded.
        if (TAB1.equals(tabId)) {
            if (mReceiveDatas.isEmpty()) {
                refreshReceiveList();
            }
        }
        if (TAB2.equals(tabId)) {
            if (mShareDatas.isEmpty()) {
                refreshShareList();
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshReceiveList() {
        // The list starts empty again, so zero is the baseline for the has-more check in the load
        // callback.
        pre_rec_len = 0;
        mReceiveDatas.clear();
        getReceiveList(0);
    }

    private void refreshShareList() {
        // Same reset as refreshReceiveList, applied to the share list.
        pre_sha_len = 0;
        mShareDatas.clear();
        getShareList(0);
    }

    /**
     * 加载当前tab的更多数据
     */
    private void loadMoreData() {
        // Pages the list of the current tab, which is not necessarily the list whose scroll
        // listener made the call. The start offset is the current size plus one: with 100 items
        // loaded, pre_rec_len becomes 100 and the request starts at 101.
        if (mTabHost.getCurrentTab() == 0) {
            pre_rec_len = mReceiveDatas.size();
            getReceiveList(pre_rec_len + 1);
        } else if (mTabHost.getCurrentTab() == 1) {
            pre_sha_len = mShareDatas.size();
            getShareList(pre_sha_len + 1);
        }
    }

    /**
     * 从服务器获取资源接受列表
     * @param start
     */
    private void getReceiveList(int start) {
        // The dialog is created before the request so both callbacks can dismiss it, and it is
        // shown non-cancelable once the request has been issued. Each callback stops the
        // pull-to-refresh spinner and dismisses the dialog.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        MyReceiveRepository.getINSTANCE().getData(memberId, start, PAGE_LIMIT,
                new ReceiveData.GetDataCallback() {
                    @Override
                    public void onLoaded(GetMyReceiveResponse response) {
                        // An empty page leaves the list and the has-more flag unchanged and only
                        // redraws the adapter.
                        if (response.getShareRecords().size() != 0) {
                            List<GetMyReceiveResponse.ShareEntity> remoteDatas = response.getShareRecords();
                            // Collects the distinct sender accounts of this page; the map was just
                            // cleared, so each account is looked up again.
                            Set<String> mAccountSet = new HashSet<>();
                            mProfileMap.clear();
                            for (int i = 0; i < remoteDatas.size(); i++) {
                                ReceiveItem item = new ReceiveItem(remoteDatas.get(i));
                                if (!mProfileMap.containsKey(item.getAccount())) {
                                    mAccountSet.add(item.getAccount());
                                }
                            }
                            Set<String> newContactList = new HashSet<>();
                            for (final String account : mAccountSet) {
                                // A cache hit fills the map at once. A miss gets three empty
                                // strings, so the item setters below never read a null entry, and
                                // the account is queued for a remote lookup.
                                Member mMember = ContactRepository.getInstance(ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()).getContactByAccountFromCache(account);
                                if (mMember != null) {
                                    String[] info = new String[]{mMember.getName(), mMember.getPortrait(), mMember.getPosition()};
                                    mProfileMap.put(account, info);
                                } else {
                                    String[] info = new String[]{"", "", ""};
                                    mProfileMap.put(account, info);
                                    newContactList.add(account);
                                }
                            }
                            // Builds the items again and copies name, avatar and position from the
                            // map before appending each one to the list.
                            for (int i = 0; i < remoteDatas.size(); i++) {
                                ReceiveItem item = new ReceiveItem(remoteDatas.get(i));
                                String account = item.getAccount();
                                item.setUserName(mProfileMap.get(account)[0]);
                                item.setAvatarUrl(mProfileMap.get(account)[1]);
                                item.setPosition(mProfileMap.get(account)[2]);
                                mReceiveDatas.add(item);
                            }
                            // Has-more check. A first page of 100 gives 100 - 0 = 100, which is
                            // not below PAGE_LIMIT, so more pages are expected. A following page
                            // of 37 gives 137 - 100 = 37, which ends paging.
                            new_rec_len = mReceiveDatas.size();
                            if (new_rec_len - pre_rec_len < PAGE_LIMIT) {
                                mReceiveAdapter.setHasMore(false);
                            } else {
                                mReceiveAdapter.setHasMore(true);
                            }

                            // Senders not found in the cache are fetched one account at a time
                            // against the logged-in user's server record, which is looked up by
                            // its server id; the first row of that query is used.
                            if (newContactList.size() != 0) {
                                int id = MyUtil.getInstance().getLoginUser().getServerId();
                                QueryBuilder<ServerInfo> serverQb = WebLibApplication.getMyApplication().getDaoSession().getServerInfoDao().queryBuilder();
                                serverQb.where(ServerInfoDao.Properties._id.eq(id));
                                ServerInfo serverInfo = serverQb.list().get(0);
                                if (serverInfo != null) {
                                    for (final String account : newContactList) {
                                        // Each result overwrites the placeholder, updates every
                                        // loaded item from that account, including items from
                                        // earlier pages, and redraws the list. A failed lookup
                                        // leaves the empty placeholders in place.
                                        ContactRepository.getInstance(ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()).getContactByAccount(account, new ContactDataSource.GetContactDataCallback() {
                                            @Override
                                            public void onLoaded(List<Member> data, ServerInfo requestServerInfo) {
                                                if (data != null) {
                                                    Member mMember = data.get(0);
                                                    String[] info = new String[]{mMember.getName(), mMember.getPortrait(), mMember.getPosition()};
                                                    mProfileMap.put(account, info);
                                                }
                                                for (ReceiveItem item : mReceiveDatas) {
                                                    if (item.getAccount().equals(account)) {
                                                        item.setUserName(mProfileMap.get(account)[0]);
                                                        item.setAvatarUrl(mProfileMap.get(account)[1]);
                                                        item.setPosition(mProfileMap.get(account)[2]);
                                                    }
                                                }
                                                mReceiveAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailed(String message, ServerInfo requestServerInfo) {

                                            }
                                        }, serverInfo);
                                    }
                                }
                            }
                        }
                        // Runs for empty and non-empty pages alike; the remote contact callbacks
                        // may redraw the list again later.
                        mReceiveAdapter.notifyDataSetChanged();
                        if (mReceiveLayout.isRefreshing()) {
                            mReceiveLayout.setRefreshing(false);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailed(String message) {
                        // A failure shows the message and stops the spinner, leaving the list as
                        // it was.
                        ToastUtil.show(getContext(), message);
                        progressDialog.setCancelable(true);
                        if (mReceiveLayout.isRefreshing()) {
                            mReceiveLayout.setRefreshing(false);
                        }
                        progressDialog.dismiss();
                    }
                });
        progressDialog.setTitle("正在刷新");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    /**
     * 从服务器获取资源分享列表
     * @param start
     */
    private void getShareList(int start) {
        // Same dialog and spinner handling as getReceiveList, applied to the share records.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        MySharedRepository.getINSTANCE().getData(memberId, start, PAGE_LIMIT,
                new ShareData.GetDataCallback() {
                    @Override
                    public void onLoaded(GetMySharedResponse response) {
                        if (response.getShareRecords().size() != 0) {
                            List<GetMySharedResponse.ShareEntity> remoteDatas = response.getShareRecords();
                            mProfileMap.clear();
                            ShareItem item;
                            HashMap<String, String[]> mRecipients;
                            // Each record's recipients map is keyed by account. Its values are
                            // replaced with {name, avatar} from mProfileMap, which is filled from
                            // the contact cache the first time an account appears in this page.
                            // Empty account keys are skipped.
                            for (GetMySharedResponse.ShareEntity mEntity : remoteDatas) {
                                item = new ShareItem(mEntity);
                                mRecipients = item.getRecipients();
                                for (String account : mRecipients.keySet()) {
                                    if (!account.equals("")) {
                                        if (mProfileMap.containsKey(account)) {
                                            mRecipients.put(account, new String[]{mProfileMap.get(account)[0], mProfileMap.get(account)[1]});
                                        } else {
                                            Member mMember = ContactRepository.getInstance(ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()).getContactByAccountFromCache(account);
                                            // An account missing from the cache gets a fixed
                                            // fallback name, avatar and position instead of a
                                            // remote lookup.
                                            if (mMember == null) {
                                                mProfileMap.put(account, new String[]{"陌生人", "res:///2131165626", "无"});
                                                mRecipients.put(account, new String[]{mProfileMap.get(account)[0], mProfileMap.get(account)[1]});
                                            } else {
                                                mProfileMap.put(account, new String[]{mMember.getName(), mMember.getPortrait(), mMember.getPosition()});
                                                mRecipients.put(account, new String[]{mProfileMap.get(account)[0], mProfileMap.get(account)[1]});
                                            }
                                        }
                                    }
                                }
                                item.setRecipients(mRecipients);
                                mShareDatas.add(item);
                            }
                            // Same has-more rule as the receive list, using the share-list sizes.
                            new_sha_len = mShareDatas.size();
                            if (new_sha_len - pre_sha_len < PAGE_LIMIT) {
                                mShareAdapter.setHasMore(false);
                            } else {
                                mShareAdapter.setHasMore(true);
                            }
                        }
                        mShareAdapter.notifyDataSetChanged();
                        if (mShareLayout.isRefreshing()) {
                            mShareLayout.setRefreshing(false);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailed(String message) {
                        progressDialog.setCancelable(true);
                        ToastUtil.show(getContext(), message);
                        if (mShareLayout.isRefreshing()) {
                            mShareLayout.setRefreshing(false);
                        }
                        progressDialog.dismiss();
                    }
                });
        progressDialog.setTitle("正在刷新");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    /**
     * 获取当前用户的成员ID
     * @return
     */
    private int getPersonMemberId() {
        // Finds the User row that matches the current server's saved account and server id, and
        // returns its member id. The query must return at least one row, because the first element
        // is read directly.
        String accountStr = WebLibApplication.getMyApplication().getCurrentServer().getSavedAccount();
        QueryBuilder<User> qb = WebLibApplication.getMyApplication().getDaoSession().getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Account.eq(accountStr), UserDao.Properties.ServerId.eq(WebLibApplication.getMyApplication().getCurrentServer().get_id()));
        List<User> accounts = qb.list();
        User account = accounts.get(0);
        return account.getMemberId();
    }

    /**
     * 查看接受列表RecyclerView中Item的详情
     * @param position
     */
    private void ReceiveItemClick(int position) {
        // The item goes to the detail screen as a Parcelable, and a RESULT_OK from that screen
        // reloads both lists.
        Intent intent = new Intent(getActivity(), ReceiveDetailActivity.class);
        Bundle bundle = new Bundle();
        ReceiveItem item = mReceiveDatas.get(position);
        bundle.putParcelable("RECEIVE_DATA", item);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DELETE_RECEIVE);
    }

    /**
     * 查看分享列表RecyclerView中Item的详情
     * @param position
     */
    private void ShareItemClick(int position) {
        Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
        Bundle bundle = new Bundle();
        ShareItem item = mShareDatas.get(position);
        bundle.putParcelable("SHARE_DATA", item);
        // Recipients are sent separately as a Serializable HashMap holding the {name, avatar}
        // values that getShareList filled in.
        HashMap<String, String[]> map = mShareDatas.get(position).getRecipients();
        bundle.putSerializable("SHARE_RECIPIENTS", map);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CANCEL_SHARE);
    }

    /**
     * 删除接受列表RecyclerView中Item的资源
     * @param position
     */
    private void ReceiveItemDelete(int position) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // Deletes by the item's file id list. A response with code 200 shows a toast and reloads
        // the receive list, while any other code only dismisses the dialog. A failure shows a
        // toast and also reloads.
        DeleteReceiveRepository.getINSTANCE().deleteReceived(mReceiveDatas.get(position).getFileIdList(),
                new DeleteReceivedData.DeleteReceivedCallback() {
                    @Override
                    public void onLoaded(DeleteReceivedResponse response) {
                        if (response != null && response.getCode() == 200) {
                            ToastUtil.show(getContext(), "删除成功");
                            refreshReceiveList();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailed(String message) {
                        progressDialog.setCancelable(true);
                        ToastUtil.show(getContext(), "删除失败");
                        progressDialog.dismiss();
                        refreshReceiveList();
                    }
                });
        progressDialog.setTitle("正在删除");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 取消分享分享列表RecyclerView中Item的资源
     * @param position
     */
    private void ShareItemCancel(int position) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // Cancels by share id sent as a string. Result handling matches ReceiveItemDelete, but it
        // reloads the share list.
        DeleteSharedRepository.getINSTANCE().deleteShared(Integer.toString(mShareDatas.get(position).getShareId()),
                new DeleteSharedData.DeleteSharedCallback() {
                    @Override
                    public void onLoaded(DeleteSharedResponse response) {
                        if (response != null && response.getCode() == 200) {
                            ToastUtil.show(getContext(), "取消成功");
                            refreshShareList();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailed(String message) {
                        progressDialog.setCancelable(true);
                        ToastUtil.show(getContext(), "取消失败");
                        refreshShareList();
                        progressDialog.dismiss();
                    }
                });
        progressDialog.setTitle("正在取消分享");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 保存接受列表RecyclerView中Item的资源
     *
     * @param position
     */
    private void ReceiveItemSave(int position) {
        // Remembers the row so onActivityResult can find its resources once a save place is
        // chosen; the dialog reports the choice back to this fragment.
        mNeededSavePosition = position;
        dialog = SelectResourceRepositoryDialog.newInstance("请选择资源保存位置");
        dialog.setListener(this);
        dialog.show(getActivity().getFragmentManager(), TAG_SELECT_RESOURCE_REPOSITORY_DIALOG);
    }

    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {
    }

    @Override
    public void onPersonalRepositoryClick(DialogInterface dialog) {
        // Personal repository: browse the current user's personal group, with the type set to
        // group.
        dialog.dismiss();
        showSelectSavePlaceUI(getPersonRepositoryRootId(), "group", "个人资源库");
    }

    @Override
    public void onCommonRepositoryClick(DialogInterface dialog) {
        // Common repository: browse from root id 0 using the category browser.
        dialog.dismiss();
        showSelectSavePlaceUI(0, "category", "公共资源库");
    }

    /**
     * @param repositoryId   资源库ID
     * @param type           资源库类型(公共或个人)
     * @param repositoryName 资源库名
     */
    public void showSelectSavePlaceUI(int repositoryId, String type, String repositoryName) {
        // The category type uses the category start method. Any other type passes the id both
        // negated and as is; for example, 42 gives -42 and 42 to the group browser.
        if ("category".equals(type)) {
            SelectSavePlaceActivity.activityStartForResultAtCategory(this, REQUEST_CODE_SELECT_SAVE_PLACE, repositoryName, repositoryId, "请选择保存的位置");
        } else {
            SelectSavePlaceActivity.activityStartForResult(this, REQUEST_CODE_SELECT_SAVE_PLACE, repositoryName, -repositoryId, type, repositoryId, "请选择保存的位置");
        }
    }

    /**
     * 获取个人资源库的id
     *
     * @return
     */
    public int getPersonRepositoryRootId() {
        // Same User lookup as getPersonMemberId, but it returns the personal group id; it also
        // needs at least one matching row.
        String accountStr = WebLibApplication.getMyApplication().getCurrentServer().getSavedAccount();
        QueryBuilder<User> qb = WebLibApplication.getMyApplication().getDaoSession().getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Account.eq(accountStr),
                UserDao.Properties.ServerId.eq(WebLibApplication.getMyApplication().getCurrentServer().get_id()));
        List<User> accounts = qb.list();
        User account = accounts.get(0);
        return account.getPersonGroupId();
    }


    /**
     * 监听列表的滚动事件
     */
    private RecyclerView.OnScrollListener mReceiveScrollListener = new RecyclerView.OnScrollListener() {
        /**
         * 滚动状态监听
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Load more is skipped while either list is pulling to refresh, and fires only when
            // scrolling stops while more pages are expected.
            if (!mReceiveLayout.isRefreshing() && !mShareLayout.isRefreshing()) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mReceiveAdapter.isHasMore()) {
                        if (!mReceiveAdapter.isFadeTips()) {
                            // The last row must be visible. With fade tips off, the last visible
                            // index plus one must equal the item count, for example index 100 with
                            // 101 items. With fade tips on, the count must be one larger, for
                            // example index 100 with 102 items.
                            if (mLastReceiveItem + 1 == mReceiveAdapter.getItemCount()) {
                                loadMoreData();
                            }
                        } else {
                            if (mLastReceiveItem + 2 == mReceiveAdapter.getItemCount()) {
                                loadMoreData();
                            }
                        }
                    }
                }
            }
            // The add button hides while the list moves and comes back when it stops, whichever
            // tab is showing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mAddShareButton.setVisibility(View.VISIBLE);
            } else {
                mAddShareButton.setVisibility(View.GONE);
            }
        }

        /**
         * 记录最后的位置
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Stored for the idle check above, because onScrollStateChanged receives no position.
            mLastReceiveItem = mReceiveManager.findLastVisibleItemPosition();
        }
    };

    /**
     * Mirrors mReceiveScrollListener for the share list, using mShareAdapter and mLastShareItem;
     * load more still pages whichever tab is current.
     */
    private RecyclerView.OnScrollListener mShareScrollListener = new RecyclerView.OnScrollListener() {
        /**
         * 滚动状态监听
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!mReceiveLayout.isRefreshing() && !mShareLayout.isRefreshing()) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mShareAdapter.isHasMore()) {
                        if (!mShareAdapter.isFadeTips()) {
                            if (mLastShareItem + 1 == mShareAdapter.getItemCount()) {
                                loadMoreData();
                            }
                        } else {
                            if (mLastShareItem + 2 == mShareAdapter.getItemCount()) {
                                loadMoreData();
                            }
                        }
                    }
                }
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mAddShareButton.setVisibility(View.VISIBLE);
            } else {
                mAddShareButton.setVisibility(View.GONE);
            }
        }

        /**
         * 记录最后的位置
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mLastShareItem = mShareManager.findLastVisibleItemPosition();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A save place was chosen: the remembered receive item's file resources are copied into
        // the chosen group and parent folder. Missing extras default to 0.
        if (requestCode == REQUEST_CODE_SELECT_SAVE_PLACE && resultCode == Activity.RESULT_OK) {
            final int groupId = data.getIntExtra("GROUP_ID", 0);
            final int parentId = data.getIntExtra("ID", 0);
            final String parentName = data.getStringExtra("NAME");
            // mNeededSavePosition must still point at the same item in mReceiveDatas when the
            // result arrives.
            SaveReceivedRepository.getINSTANCE().saveReceived(groupId, parentId, mReceiveDatas.get(mNeededSavePosition).getFileResourceIdList(),
                    new SaveReceivedData.SaveReceivedCallback() {
                        @Override
                        public void onLoaded(CopyResourceResponse response) {
                            // Only code 200 gets a success toast naming the target folder; any
                            // other code shows nothing.
                            if (response.getCode() == 200) {
                                ToastUtil.show(getContext(), "资源成功保存至" + parentName);
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            ToastUtil.show(getContext(), "资源保存失败");
                        }
                    });
        }
        // When the sharing screen, the share detail screen or the receive detail screen returns
        // RESULT_OK, both lists reload from the first page.
        if (requestCode == REQUEST_CANCEL_SHARE || requestCode == REQUEST_SHARE_RESOURCE || requestCode == REQUEST_DELETE_RECEIVE ) {
            if (resultCode == Activity.RESULT_OK) {
                refreshShareList();
                refreshReceiveList();
            }
        }
    }
}
