/*
 * Shows one received share and lets the user save, delete or reply to it. initData reads a
 * ReceiveItem from the launching intent, and refreshUI fills the header, remark, reply and
 * file-list views and wires up the bottom bar. Saving takes several steps. askSaveReceive stores
 * the chosen file in shareFileId, a repository-choice dialog calls back into this activity,
 * SelectSavePlaceActivity is started for a result, and onActivityResult sends the chosen target
 * and file ids to SaveReceivedRepository. A successful reply or delete sets RESULT_OK for the
 * caller.
 */
package com.lorbero.weblib.resourceshare.receive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.bean.response.DeleteReceivedResponse;
import com.lorbero.weblib.bean.response.ReplyShareResponse;
import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.selectsaveplace.SelectSavePlaceActivity;
import com.lorbero.weblib.resourceshare.adapter.FileListAdapter;
import com.lorbero.weblib.resourceshare.model.ReceiveItem;
import com.lorbero.weblib.resourceshare.model.source.DeleteReceivedData;
import com.lorbero.weblib.resourceshare.model.source.SaveReceivedData;
import com.lorbero.weblib.resourceshare.model.source.remote.DeleteReceiveRepository;
import com.lorbero.weblib.resourceshare.model.source.remote.ReplyShareRepository;
import com.lorbero.weblib.resourceshare.model.source.remote.SaveReceivedRepository;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.dialog.ConfirmOrCancelDialog;
import com.lorbero.weblib.widget.dialog.SelectResourceRepositoryDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ReceiveDetailActivity extends AppCompatActivity implements SelectResourceRepositoryDialog.SelectResourceRepositoryDialogListener {
    public static final String TAG = "ReceiveDetailActivity";
    /**
     * Fragment tag under which the repository-choice dialog is shown by askSaveReceive.
     */
    private static final String TAG_SELECT_RESOURCE_REPOSITORY_DIALOG = "SelectResourceRepositoryDialog";

    private SimpleDraweeView mAvatarView;
    private TextView mNameText;
    private TextView mDateText;
    private TextView mInfoText;
    private TextView mRemarkText;
    private TextView mFileCountText;
    private RecyclerView mReceiveListView;
    private LinearLayout mRemarkLayout;
    LinearLayout mReplyLayout;
    TextView mReplyText;
    LinearLayout mSendReplyLayout;
    EditText mSendReplyText;
    private Button mSendReplyButton;
    private BottomBar mBottomBar;

    private String mServerUrl;
    private DaoSession mDaoSession;

    private ReceiveItem mReceiveData;

    private FileListAdapter mFileListAdapter;

    /**
     * Holds the file id picked for saving, or 0 to save every file of the share. It is written in
     * askSaveReceive, read in onActivityResult, and kept across recreation through the saved-state
     * bundle.
     */
    private int shareFileId = 0;
    /**
     * Request code that onActivityResult matches to recognise the result coming back from
     * SelectSavePlaceActivity.
     */
    private static final int REQUEST_CODE_SELECT_SAVE_PLACE = 1003;

    /**
     * Slides the reply box up from one of its own heights below (Y fraction 1.0) to its resting
     * place (0.0). Its duration is set in refreshUI.
     */
    private TranslateAnimation mShowAction =
            new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

    /**
     * The reverse of mShowAction: moves the reply box from its resting place down by its own
     * height.
     */
    private TranslateAnimation mHideAction =
            new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_detail);
        // Restores the pending save choice, so a save-place result that arrives after the activity
        // was recreated still knows which file it was for.
        if (savedInstanceState != null) {
            shareFileId = savedInstanceState.getInt("SHARE_FILE_ID", 0);
        }


        mAvatarView = findViewById(R.id.user_avatar);
        mNameText = findViewById(R.id.user_name);
        mDateText = findViewById(R.id.receive_date);
        mInfoText = findViewById(R.id.user_info);
        mRemarkText = findViewById(R.id.receive_remark);
        mFileCountText = findViewById(R.id.file_count);
        mReceiveListView = findViewById(R.id.receive_list);
        mRemarkLayout = findViewById(R.id.remark_layout);
        mReplyLayout = findViewById(R.id.reply_layout);
        mReplyText = findViewById(R.id.reply_text);
        mSendReplyLayout = findViewById(R.id.send_reply_layout);
        // The reply input starts hidden; askReplyReceive toggles it from the bottom bar.
        mSendReplyLayout.setVisibility(View.GONE);
        mSendReplyText = findViewById(R.id.send_reply_text);
        mSendReplyButton = findViewById(R.id.send_reply);
        mBottomBar = findViewById(R.id.bottom_bar);


        // initData has to run first, because refreshUI reads mReceiveData and mServerUrl without
        // null checks.
        initData();
        refreshUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("SHARE_FILE_ID", shareFileId);
    }

    private void initData() {
        // The server URL is later used as a prefix for the relative avatar path.
        mServerUrl = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        mDaoSession = WebLibApplication.getMyApplication().getDaoSession();

        Intent i = getIntent();
        Bundle data = i.getExtras();
        if(data != null) {
            // mReceiveData stays null if the intent has no extras.
            mReceiveData = data.getParcelable("RECEIVE_DATA");
        }
    }

    private void refreshUI() {

        // An empty avatar path falls back to a bundled resource URI instead of a server image.
        if(mReceiveData.getAvatarUrl().equals("")) {
            mAvatarView.setImageURI("res:///2131165626");
        } else {
            // The avatar URL is the server URL with the item's relative avatar path appended
            // directly.
            mAvatarView.setImageURI(mServerUrl + mReceiveData.getAvatarUrl());
        }

        // An empty user name is shown as a fixed placeholder text.
        if(mReceiveData.getUserName().equals("")) {
            mNameText.setText("陌生人");
        } else {
            mNameText.setText(mReceiveData.getUserName());
        }

        mDateText.setText(mReceiveData.getDate());
        mInfoText.setText(mReceiveData.getPosition());

        // The remark section is visible only when the share has non-empty text.
        if(!mReceiveData.getShareText().equals("")) {
            mRemarkLayout.setVisibility(View.VISIBLE);
            mRemarkText.setText(mReceiveData.getShareText());
        } else {
            mRemarkLayout.setVisibility(View.GONE);
        }

        // The adapter is built only once. Without the null check, a repeated refreshUI call would
        // add another divider decoration and reset the list. Each row's view tag holds that file's
        // id, which is handed to askSaveReceive.
        if(mFileListAdapter == null && mReceiveData.getFiles() != null) {
            mFileListAdapter = new FileListAdapter(mReceiveData.getFiles(), this);
            mFileListAdapter.setOnClickListener(v -> {
                int id = (int) v.getTag();
                askSaveReceive(id);
            });
            mReceiveListView.setAdapter(mFileListAdapter);
            mReceiveListView.setLayoutManager(new LinearLayoutManager(this));
            mReceiveListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            // For three files the label reads "全部共3条资源".
            mFileCountText.setText("全部共" + mReceiveData.getFiles().size() + "条资源");
        }

        // The reply section is visible only if a reply was already sent for this share.
        if(!mReceiveData.getResponse().equals("")) {
            mReplyLayout.setVisibility(View.VISIBLE);
            mReplyText.setText(mReceiveData.getResponse());
        } else {
            mReplyLayout.setVisibility(View.GONE);
        }

        // bottom bar
        mBottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        mBottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        mBottomBar.setCustomButton(R.id.button_custom3, R.drawable.ic_reply);
        mBottomBar.setCustomButton(R.id.button_custom2, R.drawable.ic_delete);
        mBottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_organize);
        // Save-all passes 0, which onActivityResult reads as "use every file resource id". Home
        // starts MainActivity without finishing this screen, while back finishes it.
        mBottomBar.setOnButtonClickListener(view -> {
            switch (view.getId()){
                case R.id.button_custom1:
                    askSaveReceive(0);
                    break;
                case R.id.button_custom2:
                    askDeleteReceive();
                    break;
                case R.id.button_custom3:
                    askReplyReceive();
                    break;
                case R.id.button_custom4:
                    startActivity(new Intent(ReceiveDetailActivity.this, MainActivity.class));
                    break;
                case R.id.button_custom5:
                    finish();
                    break;
                default:
                    break;
            }
        });

        // Both slide animations last 500 ms.
        mShowAction.setDuration(500);
        mHideAction.setDuration(500);

        mSendReplyButton.setOnClickListener(view -> {
            String mReplyContent;
            // An empty input falls back to the hint text, so sending with a blank box sends the
            // hint as the reply.
            if(mSendReplyText.getText().toString().isEmpty()) {
                mReplyContent = mSendReplyText.getHint().toString();
            } else {
                mReplyContent = mSendReplyText.getText().toString();
            }

            // When a response arrives, the input box is hidden, the keyboard dismissed and the
            // text cleared, whatever the outcome. Only a detail of "ok" counts as success.
            ReplyShareRepository.getData(mReceiveData.getShareId(), mReplyContent, new ReplyShareRepository.GetDataCallback() {
                @Override
                public void onLoaded(ReplyShareResponse response) {
                    mSendReplyLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    mSendReplyText.setText("");
                    if(response.getDetail().equals("ok")) {
                        ToastUtil.show(ReceiveDetailActivity.this, "发送成功");
                        // Makes the reply section visible the first time a reply is sent, then
                        // shows the newly sent text in it.
                        if(mReplyLayout.getVisibility() == View.GONE) {
                            mReplyLayout.setVisibility(View.VISIBLE);
                        }

                        mReplyText.setText(mReplyContent);
                        setResult(RESULT_OK);
                    } else {
                        ToastUtil.show(ReceiveDetailActivity.this,"发送失败");
                    }
                }

                @Override
                public void onFailed(String message) {
                    ToastUtil.show(ReceiveDetailActivity.this,"发送失败");
                }
            });

        });
    }

    private void askReplyReceive() {
        // Plays the matching slide animation and flips the visibility, so repeated taps open and
        // close the reply box in turn.
        if(mSendReplyLayout.getVisibility() == View.GONE) {
            mSendReplyLayout.startAnimation(mShowAction);
            mSendReplyLayout.setVisibility(View.VISIBLE);
        } else {
            mSendReplyLayout.startAnimation(mHideAction);
            mSendReplyLayout.setVisibility(View.GONE);
        }
    }

    private void askDeleteReceive() {
        // Only a confirm listener is set, so cancelling does not call into this activity.
        String text = "确认删除来自" + mReceiveData.getUserName() + "的分享？";
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
            requestDeleteReceive();
            dialogInterface.dismiss();
        };

        ConfirmOrCancelDialog.Builder builder = new ConfirmOrCancelDialog.Builder(this, text);
        builder.setConfirmListener(listener);
        builder.create().show();
    }

    private void requestDeleteReceive() {
        // Deletes by the item's file id list. Only a non-null response with code 200 shows the
        // success toast, sets RESULT_OK and closes the screen. Other codes show no message at all.
        DeleteReceiveRepository.getINSTANCE().deleteReceived(mReceiveData.getFileIdList(),
                new DeleteReceivedData.DeleteReceivedCallback() {
                    @Override
                    public void onLoaded(DeleteReceivedResponse response) {
                        if(response != null && response.getCode() == 200) {
                            ToastUtil.show(ReceiveDetailActivity.this, "删除成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        ToastUtil.show(ReceiveDetailActivity.this, "删除失败");
                    }
                });
    }

    private void askSaveReceive(int id) {
        // The id must be stored before the dialog opens, because the save target comes back later
        // through onActivityResult, possibly after recreation.
        shareFileId = id;
        SelectResourceRepositoryDialog dialog = SelectResourceRepositoryDialog.newInstance("请选择资源保存位置");
        dialog.setListener(this);
        dialog.show(getFragmentManager(), TAG_SELECT_RESOURCE_REPOSITORY_DIALOG);
    }

    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {

    }

    @Override
    public void onPersonalRepositoryClick(DialogInterface dialog) {
        // The personal library opens at the user's own group root, looked up from the local user
        // table.
        dialog.dismiss();
        //获取用户个人资源库分组的id
        showSelectSavePlaceUI(getPersonRepositoryRootId(), "group", "个人资源库");
    }

    @Override
    public void onCommonRepositoryClick(DialogInterface dialog) {
        dialog.dismiss();
        // The public library starts at category 0.
        showSelectSavePlaceUI(0, "category", "公共资源库");
    }

    public void showSelectSavePlaceUI(int repositoryId, String type,
                                      String repositoryName) {
        // The category branch passes the id unchanged. The group branch passes it negated and also
        // as is, so for id 12 the call gets -12 and 12 along with type "group".
        if ("category".equals(type)) {
            // 公共资源库
            SelectSavePlaceActivity.activityStartForResultAtCategory(this,
                    REQUEST_CODE_SELECT_SAVE_PLACE,
                    repositoryName, repositoryId, "请选择保存的位置");
        } else {
            SelectSavePlaceActivity.activityStartForResult(this,
                    REQUEST_CODE_SELECT_SAVE_PLACE,
                    repositoryName, -repositoryId, type, repositoryId, "请选择保存的位置");
        }
    }

    private int getPersonRepositoryRootId() {
        // The User row is found by the saved account and the current server's id, and the first
        // match's person group id is returned.
        String accountStr = WebLibApplication.getMyApplication().getCurrentServer().getSavedAccount();
        QueryBuilder<User> qb = WebLibApplication.getMyApplication().getDaoSession().getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Account.eq(accountStr),
                UserDao.Properties.ServerId.eq(WebLibApplication.getMyApplication().getCurrentServer().get_id()));
        List<User> accounts = qb.list();

        User account = accounts.get(0);
        return  account.getPersonGroupId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_SAVE_PLACE)  {
            if (resultCode == Activity.RESULT_OK) {
                // Retrieve the selected id from the result intent
                int groupId = data.getIntExtra("GROUP_ID", 0);
                int parentId = data.getIntExtra("ID", 0);
                String parentName = data.getStringExtra("NAME");
                int[] targetIdList;
                // If shareFileId is 0, every file resource id of the share is saved. Otherwise a
                // one-element array holds just the chosen id, for example {42}.
                if(shareFileId == 0) {
                    targetIdList = mReceiveData.getFileResourceIdList();
                } else {
                    targetIdList = new int[1];
                    targetIdList[0] = shareFileId;
                }

                SaveReceivedRepository.getINSTANCE().saveReceived(groupId, parentId, targetIdList, new SaveReceivedData.SaveReceivedCallback() {
                            @Override
                            public void onLoaded(CopyResourceResponse response) {
                                // Only code 200 shows a success toast with the chosen folder's
                                // name. Other codes show nothing, and only onFailed reports a
                                // failure.
                                if(response.getCode() == 200) {
                                    ToastUtil.show(ReceiveDetailActivity.this, "资源成功保存至" + parentName);
                                }
                            }

                            @Override
                            public void onFailed(String message) {
                                ToastUtil.show(ReceiveDetailActivity.this, "资源保存失败");
                            }
                        });
            }
        }
    }

}
