/*
 * Shows the details of one share made by the logged-in user: sender name and avatar, date, remark,
 * files with total size and count, the groups and people it went to, and comments loaded from the
 * server, plus a bottom-bar button to cancel the share. onCreate builds the views first, then
 * initData reads the share item and a recipient map from the launching intent, fills the screen
 * through refreshUI and prepares the text for the cancel prompt. refreshUI starts the asynchronous
 * comment load, whose callback appends to the list the comment adapter holds. Cancelling goes
 * through a confirmation dialog, then a delete request; on success the caller gets RESULT_OK and
 * the screen closes.
 */
package com.lorbero.weblib.resourceshare.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.response.DeleteSharedResponse;
import com.lorbero.weblib.bean.response.GetMySharedDetailsResponse;
import com.lorbero.weblib.data.Comment;
import com.lorbero.weblib.data.NameCard;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resourceshare.adapter.FileListAdapter;
import com.lorbero.weblib.resourceshare.model.ShareItem;
import com.lorbero.weblib.resourceshare.model.source.DeleteSharedData;
import com.lorbero.weblib.resourceshare.model.source.ShareDetailData;
import com.lorbero.weblib.resourceshare.model.source.remote.DeleteSharedRepository;
import com.lorbero.weblib.resourceshare.model.source.remote.MySharedDetailsRepository;
import com.lorbero.weblib.utils.MyUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.dialog.ConfirmOrCancelDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDetailActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "ShareDetailActivity";

    private SimpleDraweeView mAvatarView;
    private TextView mNameText;
    private TextView mDateText;
    private TextView mRemarkText;
    private RecyclerView mFileListView;
    private TextView mSizeText;
    private TextView mCountText;
    private ImageView mChangeView;
    private RecyclerView mRecipientListView;
    private RecyclerView mCommentListView;
    private BottomBar mBottomBar;

    /**
     * Both managers are kept as fields so onClick can tell which one is active by reference and
     * swap between them.
     */
    private LinearLayoutManager mHorizontalLM;
    private LinearLayoutManager mVerticalLM;
    private LinearLayoutManager mMCommentLM;
    private RecipientListAdapter mRecipientListAdapter;
    private CommentListAdapter mCommentListAdapter;
    private FileListAdapter mFileListAdapter;

    /**
     * Base URL of the current server; avatar paths for the user and the recipients are stored
     * relative and are appended to it.
     */
    private String mServerUrl;

    private String mDispatcher;
    private String mDispatcherPic;

    /**
     * The adapters receive these same list objects, so adding to them and calling
     * notifyDataSetChanged is how the rows update.
     */
    private List<NameCard> mRecipientList = new ArrayList<>();
    private List<Comment> mCommentList = new ArrayList<>();

    private ShareItem mShareData;

    /**
     * Recipient summary built in initData and inserted into the cancel-confirmation prompt.
     */
    private String mCancelShareText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run first, because initData and refreshUI write into the views it looks up.
        initUI();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.activity_share_detail);
        mAvatarView = findViewById(R.id.user_avatar);
        mNameText = findViewById(R.id.user_name);
        mDateText = findViewById(R.id.share_date);
        mRemarkText = findViewById(R.id.share_remark);
        mFileListView = findViewById(R.id.file_list);
        mSizeText = findViewById(R.id.resource_size);
        mCountText = findViewById(R.id.resource_count);

        mChangeView = findViewById(R.id.change_orientation);
        mChangeView.setOnClickListener(this);

        mRecipientListView = findViewById(R.id.recipient_list);
        mCommentListView = findViewById(R.id.comment_list);

        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_cancel_share);
        mBottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        mBottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);

        // custom1 cancels the share, custom5 closes this screen, and custom4 opens MainActivity
        // without finishing this one.
        mBottomBar.setOnButtonClickListener(view -> {
            switch (view.getId()){
                case R.id.button_custom1:
                    // Cancel the share
                    askCancelShare();
                    break;
                case R.id.button_custom5:
                    // Back
                    finish();
                    break;
                case R.id.button_custom4:
                    // Home
                    startActivity(new Intent(ShareDetailActivity.this, MainActivity.class));
                    break;
                default:
            }
        });
    }

    private void initData(){
        User user = MyUtil.getInstance().getLoginUser();
        mServerUrl = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        mDispatcher = user.getName();
        // If the profile picture name adds nothing, this equals mServerUrl, which refreshUI checks
        // to pick a built-in avatar resource instead.
        mDispatcherPic = mServerUrl + user.getProfilePicName();
        mHorizontalLM = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mVerticalLM = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMCommentLM = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Adapters and layout managers are set up before the intent is read, because refreshUI
        // adds recipient cards and notifies this adapter.
        mRecipientListAdapter = new RecipientListAdapter(mRecipientList, this);
        mRecipientListView.setLayoutManager(mHorizontalLM);
        mRecipientListView.setAdapter(mRecipientListAdapter);
        mCommentListAdapter = new CommentListAdapter(mCommentList, this);
        mCommentListView.setLayoutManager(mMCommentLM);
        mCommentListView.setAdapter(mCommentListAdapter);

        Intent i = getIntent();
        Bundle data = i.getExtras();
        if (data != null){
            mShareData = data.getParcelable("SHARE_DATA");
            // The recipient map is keyed by account; each value holds the display name at index 0
            // and a server-relative avatar path at index 1, as refreshUI and the comment callback
            // read it.
            mShareData.setRecipients((HashMap<String, String[]>) data.getSerializable("SHARE_RECIPIENTS"));
            refreshUI();
        }
        // Groups and individual recipients are counted together to decide between a single name
        // and a name-plus-count summary.
        int nGroups = mShareData.getGroupStr().size();
        HashMap<String, String[]> mRecipients = mShareData.getRecipients();
        int nRecipients = mRecipients.keySet().size();

        int nTotal = nGroups + nRecipients;

        // get a recipient's information for the text
        String firstKey = "";
        // Takes whichever key the map yields first; HashMap iteration order is unspecified, so the
        // named person can differ between runs.
        for (String key : mRecipients.keySet()){
            firstKey = key;
            break;
        }
        // With two groups and one person, nTotal is 3 and the text is the first group's name
        // followed by the count 3; with no groups and one person it is just that person's name.
        // Groups are always preferred for the named entry.
        if (nTotal > 1) {
            if (nGroups > 0){
                mCancelShareText = mShareData.getGroupStr().get(0) + "等" + nTotal + "份接收";
            } else {
                mCancelShareText = mShareData.getRecipients().get(firstKey)[0]  + "等" + nTotal + "份接收";
            }
        } else {
            if (nGroups > 0){
                mCancelShareText = mShareData.getGroupStr().get(0);
            } else {
                mCancelShareText = mShareData.getRecipients().get(firstKey)[0];
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshUI(){
        mNameText.setText(mDispatcher);
        // The equality holds only when the profile picture name added no characters to the server
        // URL.
        if (mDispatcherPic.equals(mServerUrl)){
            mAvatarView.setImageURI("res:///2131165626");
        } else {
            mAvatarView.setImageURI(mDispatcherPic);
        }
        mDateText.setText(mShareData.getDate());
        mRemarkText.setText(mShareData.getRemark());

        // The file adapter is created once, and only if the share carries a file list; otherwise
        // the file list stays without an adapter.
        if (mFileListAdapter == null && mShareData.getFiles() != null ){
            mFileListAdapter = new FileListAdapter(mShareData.getFiles(), this);
            mFileListView.setAdapter(mFileListAdapter);
            mFileListView.setLayoutManager(new LinearLayoutManager(this));
        }

        // Cards are appended rather than replaced: groups first with a fixed built-in icon, then
        // each person with their avatar resolved against the server URL. refreshUI is called only
        // once here, from initData.
        if (mShareData.getRecipients().keySet().size() + mShareData.getGroupStr().size() != 0){
            List<String> mGroups = mShareData.getGroupStr();
            for (String str : mGroups){
                NameCard card = new NameCard(str, "res:///2131165523");
                mRecipientList.add(card);
            }
            HashMap<String, String[]> mRecipients = mShareData.getRecipients();
            for (String key: mRecipients.keySet()){
                NameCard card = new NameCard(mRecipients.get(key)[0], mServerUrl + mRecipients.get(key)[1]);
                mRecipientList.add(card);
            }
            mRecipientListAdapter.notifyDataSetChanged();
            // The orientation toggle appears only for long content: two names of 5 and 4
            // characters give 9, which exceeds 8, so it shows; a single card never shows it,
            // whatever its length.
            if (mRecipientListAdapter.getTotalText() > 8 && mRecipientList.size() > 1){
                mChangeView.setVisibility(View.VISIBLE);
            } else {
                mChangeView.setVisibility(View.GONE);
            }
        }

        // Size and count come straight from the share item, not from the loaded file list.
        mSizeText.setText(StringUtil.SizeFormat(mShareData.getTotalSize()));
        mCountText.setText(Integer.toString(mShareData.getFileCount()));

        // Comments are fetched only after the share item is known, since the request needs its
        // share id.
        refreshChatList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_orientation:
                // Comparing the current manager by reference switches between a one-row horizontal
                // strip and a full vertical list; the arrow icon is updated to match.
                if (mRecipientListView.getLayoutManager() == mHorizontalLM){
                    mRecipientListView.setLayoutManager(mVerticalLM);
                    mChangeView.setImageResource(R.drawable.arrow_up);
                } else {
                    mRecipientListView.setLayoutManager(mHorizontalLM);
                    mChangeView.setImageResource(R.drawable.arrow_down);
                }
                break;
            default:
        }
    }

    private void refreshChatList() {
        final int shareId = mShareData.getShareId();

        // The callback runs after the request completes; results are appended to mCommentList
        // without clearing it first.
        MySharedDetailsRepository.getINSTANCE().getData(false,shareId, new ShareDetailData.GetDataCallback() {
            @Override
            public void onLoaded(GetMySharedDetailsResponse response) {
                // An empty response list leaves the comment list unchanged and triggers no
                // refresh.
                if (response.getResponses().size() != 0){
                    List<GetMySharedDetailsResponse.responseEntity> responses = response.getResponses();
                    for (final GetMySharedDetailsResponse.responseEntity responseEntity : responses) {
                        Comment comment = new Comment(responseEntity);
                        // Commenters found in the recipient map get its display name and avatar
                        // path; anyone else is shown by account with an empty avatar path.
                        String[] recipient = mShareData.getRecipients().get(comment.getAccount());
                        if (recipient != null) {
                            comment.setName(recipient[0]);
                            comment.setAvatarUrl(recipient[1]);
                        } else {
                            comment.setName(comment.getAccount());
                            comment.setAvatarUrl("");
                        }
                        mCommentList.add(comment);
                    }
                    mCommentListAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.show(ShareDetailActivity.this, message);
            }
        });
    }

    private void askCancelShare() {
        String text = "确认取消对" + mCancelShareText + "的分享？";
        // The delete request is asynchronous, so the dialog is dismissed right away while the
        // result arrives later in requestCancelShare's callback.
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
            requestCancelShare();
            dialogInterface.dismiss();
        };

        ConfirmOrCancelDialog.Builder builder = new ConfirmOrCancelDialog.Builder(this, text);
        builder.setConfirmListener(listener);
        builder.create().show();
    }

    private void requestCancelShare() {
        DeleteSharedRepository.getINSTANCE().deleteShared(Integer.toString(mShareData.getShareId()), new DeleteSharedData.DeleteSharedCallback() {
            @Override
            public void onLoaded(DeleteSharedResponse response) {
                // Only code 200 counts as success; any other code or a null response shows nothing
                // and keeps the screen open. RESULT_OK tells the launching screen the share is
                // gone.
                if (response != null && response.getCode() == 200) {
                    ToastUtil.show(ShareDetailActivity.this, "取消成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.show(ShareDetailActivity.this, "取消失败");

            }
        });
    }

    /**
     * Cards are bound from the same list object as mRecipientList, so changes made by refreshUI
     * appear after notifyDataSetChanged.
     */
    private class RecipientListAdapter extends RecyclerView.Adapter<RecipientListAdapter.RecipientHolder>{
        private List<NameCard> mRecipientsList;
        private Context mContext;

        RecipientListAdapter(List<NameCard> recipients, Context context){
            this.mRecipientsList = recipients;
            this.mContext = context;
        }

        @NonNull
        @Override
        public RecipientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecipientHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_name_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecipientHolder holder, int position) {
            NameCard card = mRecipientsList.get(position);
            holder.mNameText.setText(card.getName());
            holder.mAvatarView.setImageURI(card.getAvatarUrl());
        }

        @Override
        public int getItemCount() {
            return mRecipientsList.size();
        }
        /**
         * Sums the character lengths of all card names; refreshUI uses this total to decide
         * whether to offer the orientation toggle.
         */
        private int getTotalText(){
            int i = 0;
            for(NameCard mNameCard : mRecipientsList){
                i = i + mNameCard.getName().length();
            }
            return i;
        }
        class RecipientHolder extends RecyclerView.ViewHolder{
            SimpleDraweeView mAvatarView;
            TextView mNameText;

            RecipientHolder(View v){
                super(v);
                mAvatarView = v.findViewById(R.id.user_avatar);
                mNameText = v.findViewById(R.id.user_name);
            }
        }
    }

    /**
     * Binds each comment row; as an inner class it reads the outer mServerUrl to turn relative
     * avatar paths into full ones.
     */
    private class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentHolder>{
        private List<Comment> mCommentList;
        private Context mContext;

        CommentListAdapter(List<Comment> comments, Context context){
            this.mCommentList = comments;
            this.mContext = context;
        }

        @NonNull
        @Override
        public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommentHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
            Comment comment = mCommentList.get(position);
            // With an empty avatar path, the row's image is cleared.
            if (!comment.getAvatarUrl().equals("")){
                // The stored path is relative, so the server URL is prefixed here rather than when
                // the comment is built.
                holder.mAvatarView.setImageURI(mServerUrl + comment.getAvatarUrl());
            } else {
                holder.mAvatarView.setImageURI((String) null);
            }
            holder.mNameText.setText(comment.getName());
            holder.mTimeText.setText(comment.getCommentDate());
            holder.mCommentText.setText(comment.getComment());
        }

        @Override
        public int getItemCount() {
            return mCommentList.size();
        }

        class CommentHolder extends RecyclerView.ViewHolder{
            private SimpleDraweeView mAvatarView;
            private TextView mNameText;
            private TextView mCommentText;
            private TextView mTimeText;

            CommentHolder(View itemView) {
                super(itemView);
                mAvatarView = itemView.findViewById(R.id.user_avatar);
                mNameText = itemView.findViewById(R.id.user_name);
                mCommentText = itemView.findViewById(R.id.comment);
                mTimeText = itemView.findViewById(R.id.comment_time);

            }
        }
    }

}
