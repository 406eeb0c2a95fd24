/*
 * Builds a share request from two lists: receivers (members, group members and groups) and
 * resources (nodes). The lists are filled from the launch intent, from the contact and resource
 * picker screens through onActivityResult, and shrunk by tapping an item in either horizontal
 * list. The send button runs requestShare. It checks the counts from getShareDataCounts and shows
 * a confirmation dialog. It then turns the lists into semicolon-terminated strings with
 * getShareDataIds and calls ShareResourceRepository, keeping a progress dialog up until the
 * callback answers. The static isLastSendSuccessful is shared by every instance and decides
 * whether the next progress dialog can be cancelled. When offline, the content is hidden and the
 * send button is never added.
 */
package com.lorbero.weblib.resourcesharing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.bean.response.ShareResourceResponse;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.Group;
import com.lorbero.weblib.data.contact.GroupMember;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resourcesharing.adapter.SharingReceiverAdapter;
import com.lorbero.weblib.resourcesharing.adapter.SharingResourceAdapter;
import com.lorbero.weblib.resourcesharing.contact.SharingContactActivity;
import com.lorbero.weblib.resourcesharing.model.ShareResourceData;
import com.lorbero.weblib.resourcesharing.model.ShareResourceRepository;
import com.lorbero.weblib.resourcesharing.resource.ResourceActivity;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.dialog.ConfirmSendResourceDialog;
import com.lorbero.weblib.widget.dialog.SelectResourceRepositoryDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;


public class ResourceSharingActivity extends AppCompatActivity
        implements SelectResourceRepositoryDialog.SelectResourceRepositoryDialogListener {

    public static final String TAG = "ResourceSharingActivity";

    /**
     * Values of the intent's "type" extra read by initData; any other value, including the default
     * 0, leaves both lists empty at start.
     */
    public static final int FROM_RESOURCE = 1;
    public static final int FROM_CONTACT = 2;

    /**
     * Request codes for the two pickers; onActivityResult needs both the request code and the
     * picker's result code to match before it reads the returned list.
     */
    public static final int REQUEST_RECEIVER_CODE = 1;
    public static final int REQUEST_RESOURCE_CODE = 2;

    private static final String TAG_SELECT_RESOURCE_REPOSITORY_DIALOG = "SelectResourceRepositoryDialog";

    //上次发送是否成功，失败后进度对话框可取消
    public static boolean isLastSendSuccessful = true;

    /**
     * Fields annotated with BindView are null until ButterKnife.bind in onCreate assigns them
     * through ResourceSharingActivity_ViewBinding.
     */
    @BindView(R.id.receiver_list_view)
    RecyclerView mReceiverLV;
    @BindView(R.id.receiver_bg)
    View mReceiverBg;
    @BindView(R.id.receiver_count)
    TextView mReceiverCount;

    @BindView(R.id.resource_list_view)
    RecyclerView mResourceLV;
    @BindView(R.id.resource_bg)
    View mResourceBg;
    @BindView(R.id.resource_count)
    TextView mResourceCount;

    /**
     * Each adapter is built around the matching list field below, so removing from that list and
     * then calling notifyDataSetChanged updates the screen.
     */
    private SharingReceiverAdapter mReceiverAdapter;
    private SharingResourceAdapter mResourceAdapter;

    @BindView(R.id.add_receiver_view)
    View mAddReceiverView;
    @BindView(R.id.add_resource_view)
    View mAddResourceView;

    @BindView(R.id.message_layout)
    RelativeLayout mMessageLayout;
    @BindView(R.id.message_text_view)
    TextView mMessageText;

    /**
     * The bottom bar, scroll and offline container are looked up with findViewById in initView
     * rather than bound by ButterKnife.
     */
    private BottomBar mBottomBr;

    ///网络
    private   SimpleDraweeView offline_view;
    /**
     * When offline, initView hides scroll and shows offlineContainer holding a placeholder image.
     */
    private  ScrollView scroll;
    private  FrameLayout offlineContainer  ;
    /**
     * Contact subtypes are sorted by runtime type at send time: Member and GroupMember count as
     * members, Group counts as a group, and anything else is ignored.
     */
    ArrayList<Contact> mReceiverList = new ArrayList<>();
    /**
     * Only nodes whose type is "1" (folder) or "2" (file) are counted, but every node's id is
     * sent.
     */
    ArrayList<Node> mResourceList = new ArrayList<>();

    /**
     * The order matters: bind must run before initView, which uses the bound views, and initView
     * must run before initData, which notifies the adapters that initView creates.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_sharing);
        ButterKnife.bind(this);

        initView();
        initData();
    }

    /**
     * Sizes the message area, sets up the bottom bar, wires both lists and their add triggers, and
     * swaps in a placeholder when offline.
     */
    private void initView() {
        scroll = findViewById(R.id.all);
        offlineContainer = findViewById(R.id.aaa);

        //留言区高度随屏幕高度调整
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ((getResources().getDisplayMetrics().heightPixels)-DensityUtil.convertDPToPixel(430)));
        // The height is screen height minus convertDPToPixel(430). For example, a 1920 px tall
        // screen where that call returns 1290 gives the message area 630 px.
        mMessageLayout.setLayoutParams(lp);

        //底部bar
        mBottomBr = findViewById(R.id.bottom_bar);
        // The send button is added only when online, so offline there is no button that can reach
        // requestShare.
        if(WebLibApplication.getMyApplication().getNetworking()) {
            mBottomBr.setCustomButton(R.id.button_custom1, R.drawable.ic_send_green);
        }
        mBottomBr.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        mBottomBr.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        mBottomBr.setOnButtonClickListener(buttonView -> {
            switch (buttonView.getId()) {
                case R.id.button_custom1: //发送
                    requestShare();
                    break;
                case R.id.button_custom4: //主页
                    // No intent flags are set, so this screen stays on the back stack beneath
                    // MainActivity.
                    startActivity(new Intent(ResourceSharingActivity.this, MainActivity.class));
                    break;
                case R.id.button_custom5: //返回
                    finish();
                    break;
                default:
                    break;
            }
        });

        // Tapping a receiver removes it by adapter position. This works because the adapter and
        // mReceiverList are the same list.
        mReceiverAdapter = new SharingReceiverAdapter(mReceiverList, this, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View childView) {
                mReceiverList.remove(position);
                mReceiverAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager lm1 = new LinearLayoutManager(this);
        lm1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mReceiverLV.setLayoutManager(lm1);
        mReceiverLV.setAdapter(mReceiverAdapter);
        // A 20 px gap after every item, plus one before the first, as SharingItemDecoration
        // computes.
        mReceiverLV.addItemDecoration(new SharingItemDecoration(20));

        // Both the add button and the empty background of the receiver area open the contact
        // picker.
        mAddReceiverView.setOnClickListener(view -> requestAddReceiver());
        mReceiverBg.setOnClickListener(view -> requestAddReceiver());

        mResourceAdapter = new SharingResourceAdapter(mResourceList, this, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View childView) {
                mResourceList.remove(position);
                mResourceAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager lm2 = new LinearLayoutManager(this);
        lm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mResourceLV.setLayoutManager(lm2);
        mResourceLV.setAdapter(mResourceAdapter);
        mResourceLV.addItemDecoration(new SharingItemDecoration(20));

        // Both resource triggers open the repository choice dialog rather than a picker directly.
        mAddResourceView.setOnClickListener(view -> requestAddResource());
        mResourceBg.setOnClickListener(view -> requestAddResource());



        //离线时隐藏内容，显示占位图片
        if(!WebLibApplication.getMyApplication().getNetworking()) {
            offline_view = new SimpleDraweeView(getBaseContext());
            offline_view.setImageURI("res:///" + R.drawable.logo_recom);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(   DensityUtil.convertDPToPixel(180)
                    ,   DensityUtil.convertDPToPixel(180));
            params.gravity = Gravity.CENTER_HORIZONTAL| Gravity.CENTER;
            // INVISIBLE keeps the scroll view's space in the layout while the placeholder is
            // shown.
            scroll.setVisibility(View.INVISIBLE);
            offlineContainer.setVisibility(View.VISIBLE);
            offlineContainer.addView(offline_view,params );
        }


    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initData() {

        // Default 0 matches neither constant, so the screen opens with both lists empty.
        int type = getIntent().getIntExtra("type", 0);

        if (type == FROM_RESOURCE) {
            // A FROM_RESOURCE launch must supply the "resource" list, because addAll needs a
            // non-null list.
            ArrayList<Node> resources = getIntent().getParcelableArrayListExtra("resource");
            mResourceList.addAll(resources);

            for (int i = 0; i < mResourceList.size(); i++) {
                Log.d(TAG, "名称：" + mResourceList.get(i).getDisplayName());
            }
            mResourceAdapter.notifyDataSetChanged();


        } else if (type == FROM_CONTACT) {
            String account = getIntent().getStringExtra("account");

            // The repository combines the remote and database sources; the result arrives through
            // the callback below.
            ContactRepository mContactRepository = ContactRepository.getInstance(
                    ContactRemoteRepository.getInstance(),
                    ContactDatabaseRepository.getInstance());
            // From the cache, or from the server's list while the cache does not hold the account
            // yet (a detail opened from the recent contacts or the organisation tree).
            mContactRepository.getContactByAccount(account, new ContactDataSource.GetContactDataCallback() {
                @Override
                public void onLoaded(List<Member> data, ServerInfo requestServerInfo) {
                    // Only the first returned member is added, so the callback expects a non-empty
                    // list; that Member then counts as one receiver.
                    mReceiverList.add(data.get(0));
                    mReceiverAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(String message, ServerInfo requestServerInfo) {
                }
            }, WebLibApplication.getMyApplication().getCurrentServer());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or differently ending picker returns another result code, which leaves the
        // lists untouched.
        if (resultCode == SharingContactActivity.RECEIVER_RESULT_CODE && requestCode == REQUEST_RECEIVER_CODE) {
            ArrayList<Contact> newList = data.getParcelableArrayListExtra("RESULT_RECEIVER");
            mReceiverAdapter.updateContactList(newList);
            mReceiverAdapter.notifyDataSetChanged();
        }
        // The resource picker answers with result code 101 and returns its list under
        // "RESULT_RESOURCE".
        if (resultCode == 101 && requestCode == REQUEST_RESOURCE_CODE) {

            ArrayList<Node> newList = data.getParcelableArrayListExtra("RESULT_RESOURCE");
            mResourceAdapter.updateResourceList(newList);
            mResourceAdapter.notifyDataSetChanged();

        }
    }


    private void requestAddReceiver() {
        Intent mIntent = new Intent(ResourceSharingActivity.this, SharingContactActivity.class);
        // The current receivers are sent along so the picker starts from the existing selection;
        // the answer returns through onActivityResult with REQUEST_RECEIVER_CODE.
        mIntent.putParcelableArrayListExtra("receivers", mReceiverList);
        startActivityForResult(mIntent, REQUEST_RECEIVER_CODE);

    }

    private void requestAddResource() {
        SelectResourceRepositoryDialog dialog = SelectResourceRepositoryDialog.newInstance("请选择资源位置");
        dialog.setListener(this);
        // The user's choice comes back through the three listener methods below, because this
        // activity is the dialog's listener.
        dialog.show(getFragmentManager(), TAG_SELECT_RESOURCE_REPOSITORY_DIALOG);
    }

    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {

    }

    @Override
    public void onPersonalRepositoryClick(DialogInterface dialog) {
        // The dialog is dismissed before the resource picker starts; the picker gets the current
        // resources, the personal root id from the local User row, and "group".
        dialog.dismiss();
        ResourceActivity.activityStartForResult(ResourceSharingActivity.this,
                REQUEST_RESOURCE_CODE, mResourceList,
                "分享资源", "个人资源库", getPersonRepositoryRootId(), "group");

    }

    @Override
    public void onCommonRepositoryClick(DialogInterface dialog) {
        // The public repository opens from root 0 with "category", in place of the personal root
        // id and "group".
        dialog.dismiss();
        ResourceActivity.activityStartForResult(ResourceSharingActivity.this,
                REQUEST_RESOURCE_CODE, mResourceList,
                 "分享资源", "公共资源库", 0, "category");

    }
    /**
     * Looks up the local greenDAO User row matching the saved account and the current server's id,
     * then returns its personal group id. An empty result makes get(0) throw
     * IndexOutOfBoundsException, so a matching row must exist.
     */
    private int getPersonRepositoryRootId() {

        String accountStr = WebLibApplication.getMyApplication().getCurrentServer().getSavedAccount();

        QueryBuilder<User> qb =  WebLibApplication.getMyApplication().getDaoSession().getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Account.eq(accountStr),UserDao.Properties.ServerId.eq(WebLibApplication.getMyApplication().getCurrentServer().get_id()));
        List<User> accounts = qb.list();
        User account = accounts.get(0);
        return account.getPersonGroupId();
    }

    /**
     * Validates the counts, shows a confirmation with those counts and the message, and only sends
     * after the user confirms.
     */
    private void requestShare(){
        // Indices: [0] groups, [1] members, [2] folders, [3] files.
        int[] data = getShareDataCounts();
        if (data[0] + data[1] == 0) { //如果接收人列表为空，提示无法分享
            ToastUtil.show(this, "成员列表为空，请添加后再分享。");
            return;
        }
        // Nodes of any type other than "1" or "2" are not counted, so a list holding only such
        // nodes is refused here.
        if (data[2] + data[3] == 0) { //如果资源列表为空，提示无法分享
            ToastUtil.show(this, "资源列表为空，请添加后再分享。");
            return;
        }
        String mTitle = "本次发送包含";
        // The message is read before the confirmation opens, so edits made while it is open are
        // not sent.
        String mDesc = mMessageText.getText().toString();

        ConfirmSendResourceDialog.Builder builder = new ConfirmSendResourceDialog.Builder(
               this, mTitle, data[0], data[1], data[2], data[3], mDesc);

        builder.setConfirmListener((dialog, which) -> {
            //分享发送进程
            String[] IdsList = getShareDataIds();
            // Created before the request so both callbacks can dismiss it; it is set up and shown
            // only after shareResource has been called.
            ProgressDialog progressDialog = new ProgressDialog(this);

            // Arguments are member accounts, group ids and resource ids, each as a ";"-terminated
            // string, plus the message and the personal root id.
            ShareResourceRepository.getINSTANCE().shareResource(IdsList[0],
                    IdsList[1], IdsList[2], mDesc, getPersonRepositoryRootId(),
                    new ShareResourceData.ShareResourceDataCallback() {
                        @Override
                        public void onLoaded(ShareResourceResponse response) {
                            // Only a non-null response with code 200 counts as success; any other
                            // code goes down the failure path.
                            if(response != null && response.getCode() == 200){

                                // Success makes the next progress dialog non-cancelable again, in
                                // any later instance, since the flag is static.
                                isLastSendSuccessful = true;
                                progressDialog.dismiss();
                                ToastUtil.show(ResourceSharingActivity.this,"发送成功");
                                // RESULT_OK lets the launching screen know the share went through
                                // before this screen closes.
                                ResourceSharingActivity.this.setResult(RESULT_OK);
                                ResourceSharingActivity.this.finish();
                            } else {
                                isLastSendSuccessful = false;
                                progressDialog.dismiss();
                                ToastUtil.show(ResourceSharingActivity.this, "发送失败，请重试。");
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            isLastSendSuccessful = false;
                            progressDialog.dismiss();
                            Log.d(TAG, String.valueOf(message));
                            // The exact message "timeout" selects the timeout text; every other
                            // failure gets the generic retry text.
                            if("timeout".equals(message)) {
                                ToastUtil.show(ResourceSharingActivity.this, "发送超时，请重试。");
                            }
                            else {
                                ToastUtil.show(ResourceSharingActivity.this, "发送失败，请重试。");
                            }
                        }
                    });

            dialog.dismiss();
            progressDialog.setTitle("正在发送中");
            progressDialog.setMessage("......");
            progressDialog.setCancelable(false);
            // isLastSendSuccessful holds the outcome of the previous send. After a failure the user
            // may cancel the dialog; otherwise it blocks until the callback dismisses it.
            if(!isLastSendSuccessful){
                progressDialog.setCancelable(true);
            }

            progressDialog.show();
        });
        builder.create().show();
    }

    /**
     * Example: receivers [Member, Group, GroupMember] and node types ["1", "2", "2"] give {1, 2,
     * 1, 2}.
     */
    private int[] getShareDataCounts() {
        int nGroups = 0;
        int nMembers = 0;
        int nFolders = 0;
        int nFiles = 0;

        for (Contact mContact : mReceiverList) {
            if (mContact instanceof GroupMember || mContact instanceof  Member) {
                nMembers++;
            } else if (mContact instanceof Group) {
                nGroups++;
            }
        }

        for (Node mNode : mResourceList) {
            // Nodes with any other type string are skipped in both counters.
            if (mNode.getType().equals("1")) {
                nFolders++;
            } else if (mNode.getType().equals("2")) {
                nFiles++;
            }
        }

        Log.d(TAG, "组的数目：" + nGroups);
        Log.d(TAG, "成员的数目：" + nMembers);
        Log.d(TAG, "文件夹的数目：" + nFolders);
        Log.d(TAG, "文件的数目：" + nFiles);
        return new int[] {nGroups, nMembers, nFolders, nFiles};
    }

    /**
     * Returns [0] member and group-member accounts, [1] group ids and [2] resource ids. Each entry
     * is followed by ";", so members "a" and "b" give "a;b;", and an empty category gives "".
     */
    private String[] getShareDataIds() {
        StringBuilder memberName = new StringBuilder("");
        StringBuilder memberIds = new StringBuilder("");
        StringBuilder resourceIds = new StringBuilder("");

        for (Contact mContact : mReceiverList) {
            if (mContact instanceof Member) {
                memberName.append(((Member) mContact).getAccount());
                memberName.append(";");
            } else if (mContact instanceof GroupMember) {
                memberName.append(((GroupMember) mContact).getAccount());
                memberName.append(";");
            } else if (mContact instanceof Group) {
                memberIds.append(((Group) mContact).getId());
                memberIds.append(";");
            }
        }

        for (Node mNode : mResourceList) {
            resourceIds.append(mNode.getId());
            resourceIds.append(";");
        }
        return new String[] {memberName.toString(), memberIds.toString(), resourceIds.toString()};
    }

    /**
     * Inner class used by both lists. With space 20 and three items, there are 20 px before the
     * first item and 20 px after each one.
     */
    class SharingItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SharingItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call zeroes the rect, so only the sides set below get a gap.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = space;
            // A view that is being removed reports -1 here and gets no left gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space;
            }
        }
    }

}
