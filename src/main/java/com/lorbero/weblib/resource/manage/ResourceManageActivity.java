/*
 * Activity that lists one level of a resource tree (a category, a group or a folder) and hands
 * each user action to a ResourceManagePresenter, which calls back through the View methods here to
 * change rows, the footer row and the empty-folder view. The static starters put the level's ids,
 * name, type and path into the Intent, and onCreate reads them to build the presenter; onStart
 * starts it and onDestroy destroys it. Edit mode swaps the bottom bars, slides the toolbar away
 * and trades the swipe helper for the drag helper; hideEditUI undoes each step. Uploads arrive
 * through onActivityResult into startUpload, and copy or move goes through the repository dialog
 * and then a save-place screen.
 */
package com.lorbero.weblib.resource.manage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.data.constant.FileType;
import com.lorbero.weblib.data.constant.Type;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.data.resource.NodeInfo;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.download.DownloadInfo;
import com.lorbero.weblib.data.resource.upload.UploadEntity;
import com.lorbero.weblib.data.resource.upload.UploadManager;
import com.lorbero.weblib.data.resource.watch.Watch;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.resource.image.ImageViewActivity;
import com.lorbero.weblib.resource.pdf.pdfActivity;
import com.lorbero.weblib.resource.selectsaveplace.SelectSavePlaceActivity;
import com.lorbero.weblib.resource.video.VideoActivity;
import com.lorbero.weblib.resourcesharing.ResourceSharingActivity;
import com.lorbero.weblib.service.download.DownloadService;
import com.lorbero.weblib.settings.SettingsFragment;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.MyUtil;
import com.lorbero.weblib.utils.PathUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.utils.photopicker.PhotoPickerActivity;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.adapter.FootViewAdapter;
import com.lorbero.weblib.widget.adapter.ResourceManageAdapter;
import com.lorbero.weblib.widget.dialog.ConfirmOrCancelDialog;
import com.lorbero.weblib.widget.dialog.DeleteDialog;
import com.lorbero.weblib.widget.dialog.SelectResourceRepositoryDialog;
import com.lorbero.weblib.widget.dialog.UploadDialog;
import com.lorbero.weblib.widget.recyclerview.ItemDragCallback;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.PlusItemSlideCallback;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.WItemTouchHelperPlus;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Also serves as the click listener for both popup menus and as the listener for the
 * repository-choice dialog.
 */
public class ResourceManageActivity extends AppCompatActivity implements ResourceManageContract.View,
        SelectResourceRepositoryDialog.SelectResourceRepositoryDialogListener, View.OnClickListener {


    /**
     * The adapter set on this list is mFootViewAdapter, not the node adapter, so every change
     * notification goes through the wrapper.
     */
    @BindView(R.id.rv_resourcemanage) RecyclerView recyclerView;
    @BindView(R.id.bottom_bar) BottomBar bottomBar;
    /**
     * Which custom button does what on this bar depends on whether the app is online and
     * ResourceHomeFragment.open is true; onCreate sets the icons and the click listener repeats
     * the same test.
     */
    @BindView(R.id.bottom_bar_edit) BottomBar mBottomEditBar;
    @BindView(R.id.button_edit_cancel) TextView mCancelButton;
    @BindView(R.id.button_select_all) TextView mSelectAllButton;
    @BindView(R.id.edit_mode_title) TextView mEditModeTitle;
    @BindView(R.id.ll_refresh) SwipeRefreshLayout llRefresh;
    /**
     * Shown by showNoDataView when a finished load has no nodes, and made INVISIBLE again as soon
     * as any node arrives.
     */
    @BindView(R.id.ll_empty_folder) public LinearLayout llEmptyFolder;
    @BindView(R.id.toolbar_rm) Toolbar toolbar;

    /**
     * Both animations stay null until the toolbar.post block in onCreate runs, because they need
     * the toolbar's measured height.
     */
    private Animation mToolbarHideAnimation;
    private Animation mToolbarShowAnimation;

    /**
     * Intent extra keys shared by every static starter and read back in onCreate.
     */
    private static final String DATA_IS_PERSON = "isPerson";
    private static final String DATA_NAME = "name";
    private static final String DATA_TYPE = "type";
    private static final String DATA_PATH = "path";
    private static final String TAG = "ResourceManageActivity";
    private static final String DATA_PARENT_ID = "parentId";
    private static final String DATA_GROUP_ID = "groupId";
    private static final String TAG_SELECT_RESOURCE_REPOSITORY_DIALOG = "SRRDialog";
    /**
     * Values kept in mEditMode; they decide whether a chosen save place copies or moves the
     * selection, and which title the save-place screen shows.
     */
    private static final int EDIT_MODE_COPY = 0;
    private static final int EDIT_MODE_MOVE = 1;
    /**
     * Request code for the camera permission request in takePhoto.
     */
    private static final int OPEN_CAMERA = 1;

    /**
     * Request codes that onActivityResult switches on; each is paired with one
     * startActivityForResult call in this class.
     */
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_CROP_PHOTO = 3;
    private static final int REQUEST_CODE_PICK_PHOTO = 4;
    private static final int REQUEST_CODE_PICK_FILE = 5;
    private static final int REQUEST_CODE_SELECT_SAVE_PLACE = 6;
    private static final int REQUEST_CODE_INSTALL_PERMISSION = 8;

    /**
     * 上传路径与Uri
     */
    private String mUploadPath;
    private Uri mUploadUri;

    private static final String TAG_RESOURCE = "TAG_RESOURCE";

    /**
     * Created on first use by the show methods and reused after that.
     */
    private PopupWindow mAddResourcesMenu;
    private PopupWindow mEditResourcesMenu;

    /**
     * Attached to the list only while edit mode is on; long-press dragging is off, so drags begin
     * only from startDrag in the long-click listener.
     */
    private ItemTouchHelper mItemDragHelper;


    private ResourceManageAdapter mNodeDataAdapter;
    /**
     * Wraps mNodeDataAdapter and adds one footer row after the node rows, so node positions are
     * the same in both adapters and the footer sits at getItemCount() - 1.
     */
    private FootViewAdapter mFootViewAdapter;
    private NewResourceService mNewResourceService;


    private ResourceManageContract.Presenter mPresenter;
    /**
     * Attached while not editing and detached in showEditUI, so row swiping and drag reordering
     * are never active together.
     */
    private WItemTouchHelperPlus mItemSwipeHelper;

    /**
     * True between showEditUI and hideEditUI; onBackPressed uses it to leave edit mode before
     * leaving the screen.
     */
    private boolean isEditing;
    /**
     * -1 until the copy or move menu item is chosen; with -1 a save-place result does nothing and
     * getSelectSavePlaceTitle returns null.
     */
    private int mEditMode = -1;

    /**
     * A new dialog is made by each startUpload; updateUploadProgress and finishUpload send it the
     * presenter's upload events.
     */
    private UploadDialog uploadDialog;

    private boolean hand_refresh = true;

    private CompareTime compareTime;


    /**
     * Set to the number of selected resources when the batch download button is tapped.
     */
    public int number=0;  //保存选中的资源个数

    /**
     * Opens a new instance of this screen for a node. Type 3 is refused with an
     * IllegalArgumentException before any Intent is built; the other values go to the presenter
     * unchanged.
     */
    public static void activityStart(Context context, int groupId, int id, String name,
                                     int type, boolean isPerson, String currentPath) {
        if (type == 3) {
            throw new IllegalArgumentException("type should not be file");
        }

        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(DATA_GROUP_ID, groupId);
        intent.putExtra(DATA_PARENT_ID, id);
        intent.putExtra(DATA_NAME, name);
        intent.putExtra(DATA_TYPE, type);
        intent.putExtra(DATA_IS_PERSON, isPerson);
        intent.putExtra(DATA_PATH, currentPath);
        context.startActivity(intent);
    }

    /**
     * Opens the personal repository: type 1, isPerson true, and the name and path come from the
     * app's string resource and PathUtil.
     */
    public static void activityStartAtPersonalRepository(Context context,
                                                         int personGroupId,
                                                         int personNodeId) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(DATA_GROUP_ID, personGroupId);
        intent.putExtra(DATA_PARENT_ID, personNodeId);
        intent.putExtra(DATA_NAME, WebLibApplication.getMyApplication().getString(R.string.person_repository));
        intent.putExtra(DATA_TYPE, 1);
        intent.putExtra(DATA_IS_PERSON, true);
        intent.putExtra(DATA_PATH, PathUtil.getPersonalRepositoryPath());
        context.startActivity(intent);
    }

    /**
     * Opens the common repository root with group -1, parent 0 and type 0, not marked as personal.
     */
    public static void activityStartAtCommonRepository(Context context) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(DATA_GROUP_ID, -1);
        intent.putExtra(DATA_PARENT_ID, 0);
        intent.putExtra(DATA_NAME, WebLibApplication.getMyApplication().getString(R.string.common_repository));
        intent.putExtra(DATA_TYPE, 0);
        intent.putExtra(DATA_IS_PERSON, false);
        intent.putExtra(DATA_PATH, PathUtil.getCommonRepositoryPath());
        context.startActivity(intent);
    }

    /**
     * Opens a category: group -1, type 0, not personal; the caller gives the id, name and path.
     */
    public static void activityStartAtCategory(Context context,
                                               int id,
                                               String name,
                                               String currentPath) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(DATA_GROUP_ID, -1);
        intent.putExtra(DATA_PARENT_ID, id);
        intent.putExtra(DATA_NAME, name);
        intent.putExtra(DATA_TYPE, 0);
        intent.putExtra(DATA_IS_PERSON, false);
        intent.putExtra(DATA_PATH, currentPath);
        context.startActivity(intent);
    }

    /**
     * Opens a watched group as type 1. When the watch has no node path, a temporary path built
     * from its display name is used instead.
     */
    public static void activityStartAtWatch(Context context, Watch watch) {
        Log.d(TAG, "获取详细信息");
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(DATA_GROUP_ID, watch.getGroupId());
        intent.putExtra(DATA_PARENT_ID, watch.getNodeId());
        intent.putExtra(DATA_NAME, watch.getDisplayName());
        intent.putExtra(DATA_TYPE, 1);
        intent.putExtra(DATA_IS_PERSON, false);
        intent.putExtra(DATA_PATH, StringUtil.isEmpty(watch.getNodePath()) ?
                PathUtil.getTemporaryWatchPath(watch.getDisplayName()) :
                watch.getNodePath());
        context.startActivity(intent);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_manage);
        ButterKnife.bind(this);

        // The thread policy only logs disk and network use on the main thread, while the VM
        // policy's penaltyDeath ends the process when a leaked SQLite object or closable is
        // detected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

        // Defaults when an extra is missing: parent -1, group -1, type 0 and isPerson true.
        Intent intent = getIntent();
        int parentId = intent.getIntExtra(DATA_PARENT_ID, -1);
        int groupId = intent.getIntExtra(DATA_GROUP_ID, -1);

        Log.d(TAG, "aaaa parentId:  " + String.valueOf(parentId));
        Log.d(TAG, "aaaa groupId:  " + String.valueOf(groupId));

        String currentPath = intent.getStringExtra(DATA_PATH);
        String activityNameStr = intent.getStringExtra(DATA_NAME);
        Log.d(TAG,"路径"+currentPath);
        int type = intent.getIntExtra(DATA_TYPE, 0);
        // No starter in this class sets canUpload or addDir, so both read as true unless another
        // caller puts them in.
        boolean canUpload = intent.getBooleanExtra("canUpload", true);
        boolean addDir = intent.getBooleanExtra("addDir", true);
        boolean isPerson = intent.getBooleanExtra(DATA_IS_PERSON, true);

        // The activity is passed both as Context and as the View that the presenter calls back.
        mPresenter = new ResourceManagePresenter(this, this, parentId, type, addDir, groupId, canUpload
                , isPerson, currentPath);

        // A row tap goes straight to the presenter, which decides whether to open a folder, an
        // image or a file.
        mNodeDataAdapter = new ResourceManageAdapter(this, (view, node) -> mPresenter.openNode(node));
        mNodeDataAdapter.setItemMenuOnClickListener(new ResourceManageAdapter.MenuOnClickListener() {
            @Override
            public void onItemDownloadMenuClick(View view, Resource resource) {
                // With the Wi-Fi-only setting on and no Wi-Fi, the user must confirm first;
                // "cancel" closes the dialog and nothing is downloaded.
                if(SettingsFragment.mIsWifiMode && !WebLibApplication.getMyApplication().getWifi()){
                    AlertDialog.Builder normalDialog =  new AlertDialog.Builder(ResourceManageActivity.this); //提示框提醒用户是否决定继续使用移动流量下载
                    normalDialog.setTitle("提示框");
                    normalDialog.setMessage("本次下载将使用移动网络流量，确定是否继续下载？");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPresenter.downloadResource(resource);
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.show();
                }
                else{
                    mPresenter.downloadResource(resource);
                }
            }

            @Override
            public void onItemDeleteMenuClick(View view, Resource resource) {
                showDeleteResourceDialog(resource);
            }
        });
        // With 0 checked the title is reset and every edit button, info included, is disabled;
        // otherwise the count is shown and info is enabled only for exactly one, so 3 checked
        // leaves info off.
        mNodeDataAdapter.setOnCheckListener((b, curCheckNum) -> {
            if (curCheckNum == 0) {
                mEditModeTitle.setText(R.string.resource_manage_edit_title);
                enableEditButton(false, true);
            } else {
                mEditModeTitle.setText(String.format(getResources().getString(R.string.select_number_tip), curCheckNum));
                enableEditButton(true, false);
                enableInfoButton(curCheckNum == 1 ? true : false);
            }
        });
        // The toast shows at once; the new star state arrives later through updateWatchStatus.
        mNodeDataAdapter.setOnWatchCheckListener((b, checkButton, group) -> {
            if (b)
                showMessage("正在收藏");
            else
                showMessage("正在取消收藏");
            mPresenter.changeWatchStatus(group, b);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView gets the footer wrapper, so the footer row is shown after the nodes.
        mFootViewAdapter = new FootViewAdapter(mNodeDataAdapter);
        recyclerView.setAdapter(mFootViewAdapter);

        // The swipe callback is given the name "slideContainer" as it stands; the helper is later
        // detached in edit mode and attached again when editing ends.
        PlusItemSlideCallback itemSlideCallback = new PlusItemSlideCallback("slideContainer");
        mItemSwipeHelper = new WItemTouchHelperPlus(itemSlideCallback);
        mItemSwipeHelper.attachToRecyclerView(recyclerView);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // A pull-to-refresh reloads the current level through the presenter with true.
        llRefresh.setOnRefreshListener(() -> mPresenter.refreshNodeData(true));

        bottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        bottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        // Button 1 opens the add menu, 3 toggles the watch state of this level, 4 and 5 cancel
        // presenter work and close the screen, and 4 also opens MainActivity.
        bottomBar.setOnButtonClickListener(view -> {
            switch (view.getId()) {
                case R.id.button_custom1:
                    showAddResourcesMenu();
                    break;
                case R.id.button_custom3:
                    mPresenter.changeWatchStatus();
                    break;
                case R.id.button_custom4:
                    mPresenter.cancelAll();
                    finish();
                    startActivity(new Intent(ResourceManageActivity.this, MainActivity.class));
                    break;
                case R.id.button_custom5:
                    mPresenter.cancelAll();
                    finish();
                    break;
                default:
                    break;
            }
        });

        // Online with ResourceHomeFragment.open, delete goes on button 2 and buttons 1, 3, 4 and 5
        // get more, download, share and info; otherwise delete goes on button 1.
        if(WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open){
            mBottomEditBar.setCustomButton(R.id.button_custom2, R.drawable.ic_delete);
        }
        else{
            mBottomEditBar.setCustomButton(R.id.button_custom1, R.drawable.ic_delete);
        }

        if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open){
            mBottomEditBar.setCustomButton(R.id.button_custom1, R.drawable.ic_more_light);
            mBottomEditBar.setCustomButton(R.id.button_custom3, R.drawable.ic_download);
            mBottomEditBar.setCustomButton(R.id.button_custom4, R.drawable.ic_share);
            mBottomEditBar.setCustomButton(R.id.button_custom5, R.drawable.ic_info_with_enable_state);
        }
        // Every edit-bar action needs at least one selected row; otherwise only a toast is shown.
        mBottomEditBar.setOnButtonClickListener(view -> {
            if (mNodeDataAdapter.hasItemSelected()) {
                if(WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open){
                    switch (view.getId()) {
                        case R.id.button_custom1:
                            showEditResourcesMenu();
                            break;

                        case R.id.button_custom2:
                            showDeleteResourceDialog(mNodeDataAdapter.getSelectedResourceList());
                            hideEditUI();
                            break;
                        case R.id.button_custom3:
                        {
                            number=mNodeDataAdapter.getSelectedResourceList().size();
                            Log.d(TAG,"选中的资源个数为："+number);
                            List<Resource> selected = mNodeDataAdapter.getSelectedResourceList();
                            // Wi-Fi-only mode without Wi-Fi asks first, as a single download does.
                            if(SettingsFragment.mIsWifiMode && !WebLibApplication.getMyApplication().getWifi()){
                                AlertDialog.Builder normalDialog =  new AlertDialog.Builder(ResourceManageActivity.this);
                                normalDialog.setTitle("提示框");
                                normalDialog.setMessage("本次下载将使用移动网络流量，确定是否继续下载？");
                                normalDialog.setPositiveButton("确定", (dialog, which) -> mPresenter.downloadResources(selected));
                                normalDialog.setNegativeButton("取消", null);
                                normalDialog.show();
                            } else {
                                mPresenter.downloadResources(selected);
                            }
                            // hideEditUI runs right after the confirm dialog is shown, without
                            // waiting for the user's answer.
                            hideEditUI();
                            break;
                        }

                        case R.id.button_custom4:
                            shareSelectedResource(mNodeDataAdapter.getSelectedResourceList());
                            hideEditUI();
                            break;
                        case R.id.button_custom5:
                            // Info uses the first selected resource; the check listener enables
                            // this button only when exactly one row is checked.
                            showResourceInfoDialog(mNodeDataAdapter.getSelectedResourceList().get(0));
                            break;
                    }
                }
                else {
                    switch (view.getId()) {
                        case R.id.button_custom1:
                            showDeleteResourceDialog(mNodeDataAdapter.getSelectedResourceList());
                            hideEditUI();
                            break;
                        case R.id.button_custom5:
                            showResourceInfoDialog(mNodeDataAdapter.getSelectedResourceList().get(0));
                            break;

                    }
                }
            } else {
                showMessage("请先选择文件");
            }
        });
        mCancelButton.setOnClickListener(view -> hideEditUI());
        // Marks every node selected, rebinds only their selection state with the payload, and
        // shows the node count as the number selected; info is enabled only when the list holds a
        // single node.
        mSelectAllButton.setOnClickListener(view -> {
            mNodeDataAdapter.setSelectedAll();
            mFootViewAdapter.notifyItemRangeChanged(0, mNodeDataAdapter.getItemCount(),
                    ResourceManageAdapter.payloadForUpdateSelectable());
            mEditModeTitle.setText(String.format(getResources().getString(R.string.select_number_tip), mNodeDataAdapter.getItemCount()));
            enableEditButton(true, false);
            enableInfoButton(mNodeDataAdapter.getItemCount() == 1 ? true : false);
        });

        toolbar.setTitle(activityNameStr);
        setSupportActionBar(toolbar);

        // Runs after layout so getHeight() is measured: the hide animation moves the toolbar from
        // 0 to minus its height in 300 ms, and the show animation moves it back to 0.
        toolbar.post(() -> {
            mToolbarHideAnimation = new TranslateAnimation(0, 0, 0, -toolbar.getHeight());
            mToolbarHideAnimation.setDuration(300);
            mToolbarHideAnimation.setAnimationListener(new HideToolbarAnimationListener(ResourceManageActivity.this));

            mToolbarShowAnimation = new TranslateAnimation(0, 0, -toolbar.getHeight(), 0);
            mToolbarShowAnimation.setDuration(300);
            mToolbarShowAnimation.setAnimationListener(new ShowToolbarAnimationListener(ResourceManageActivity.this));
        });

        // The drag callback works on the footer wrapper; the listener decides whether a finished
        // drag reorders resources or moves one into a folder.
        MyItemDragCallback itemDragCallback = new MyItemDragCallback(mFootViewAdapter);
        itemDragCallback.setOnDragListener(new OnNodeItemDragListener());
        mItemDragHelper = new ItemTouchHelper(itemDragCallback);

        // Starting the service here keeps it running on its own; bindDownloadManager binds with
        // flags 0, which does not create the service, so this start must come first.
        Intent nIntent = new Intent(this, DownloadService.class);
        startService(nIntent);

    }

    /**
     * Turns off long-press dragging, so a drag starts only when setEditable's long-click listener
     * calls startDrag.
     */
    private static class MyItemDragCallback extends ItemDragCallback {

        MyItemDragCallback(ItemDragCallback.ItemDragAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    }

    /**
     * Handles one drag at a time. A selected resource dropped on a type-2 node asks to be moved
     * into it; an unselected resource that was moved sends the new order to the presenter.
     */
    private class OnNodeItemDragListener implements ItemDragCallback.OnDragListener {

        /**
         * Per-drag state: set in onDragStart and read in onDragOver and isAllowedToMove.
         */
        private NewNode mOnDragItem = null;
        private int mStartPosition = -1;
        private boolean mHasMoved = false;
        private boolean mIsDragItemSelected = false;

        @Override
        public void onDragStart(int startPosition) {
            mHasMoved = false;
            mStartPosition = startPosition;
            mOnDragItem = mNodeDataAdapter.getNodeByPosition(startPosition);
            mIsDragItemSelected = mNodeDataAdapter.isSelected(mOnDragItem);
        }

        @Override
        public void onDragOver(int overPosition) {
            // Only Resource nodes can be dropped, and nothing is sent once onDestroy has cleared
            // the presenter.
            if (mPresenter == null || !(mOnDragItem instanceof Resource)) {
                clear();
                return;
            }

            if (mIsDragItemSelected) {
                // A selected item never changes position (isAllowedToMove refuses it), so
                // overPosition is the row it was let go over; only a node of type 2 is taken as a
                // target.
                NewNode overNode = mNodeDataAdapter.getNodeByPosition(overPosition);
                if (overNode == null || overNode.getType() != 2) {
                    Log.i(TAG, "drag to null node");
                    clear();
                } else {
                    OnNodeItemDragListener listener = this;
                    showConfirmDialog(
                            "确定要将文件移动到“" + overNode.getDisplayName() + "”中？",
                            (dialog, i1) -> {
                                dialog.dismiss();
                                Resource resource = (Resource) listener.mOnDragItem;
                                Resource targetResource = (Resource) overNode;
                                listener.getOuterActivity().mPresenter.moveResource(resource, targetResource);
                            },
                            (dialog, which) -> {
                                dialog.dismiss();
                                listener.clear();
                            });
                }
            } else if (overPosition != mStartPosition && mHasMoved) {
                // A reorder is sent only when the item ends up somewhere new and isAllowedToMove
                // accepted at least one step; the whole current list is sent as the order.
                mPresenter.modifyResourcesOrder(mNodeDataAdapter.getResourceList());
                clear();
            }
        }

        @Override
        public boolean isAllowedToMove(int fromPosition, int toPosition) {
            // Refuses same-position moves, positions on or past the footer (with 5 nodes, position
            // 5 is the footer) and any move while a selected item is dragged.
            if (fromPosition == toPosition ||
                    fromPosition >= mNodeDataAdapter.getItemCount() ||
                    toPosition >= mNodeDataAdapter.getItemCount() ||
                    mIsDragItemSelected)
                return false;

            NewNode node = mNodeDataAdapter.getNodeByPosition(fromPosition);
            NewNode targetNode = mNodeDataAdapter.getNodeByPosition(toPosition);
            // Only a Resource may move, and only over a node of the same type; for example a
            // type-3 resource cannot pass a type-2 node.
            if (!(node instanceof Resource) || node.getType() != targetNode.getType())
                return false;
            mHasMoved = true;
            return true;
        }

        /**
         * Clears only the dragged item; the other fields are reset by the next onDragStart.
         */
        private void clear() {
            mOnDragItem = null;
        }

        private ResourceManageActivity getOuterActivity() {
            return ResourceManageActivity.this;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the presenter's start is called again
        // after returning from another screen.
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the presenter lets the drag listener's null check stop sending changes after
        // destruction.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu exists only when setEditable(true) was called; setEditable calls
        // invalidateOptionsMenu so this runs again.
        if (editable)
            getMenuInflater().inflate(R.menu.menu_resource_manage, menu);
        return true;
    }

    // 获取标题栏按钮id
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Edit mode is refused on an empty list, with a toast instead.
            if (mNodeDataAdapter.getItemCount() > 0) {
                showEditUI();
            } else {
                showMessage("当前目录为空");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While editing, back only leaves edit mode and keeps the screen open.
        if (isEditing) {
            hideEditUI();
        } else {
            super.onBackPressed();
        }
    }

    // 服务类相关
    @Override
    public void bindDownloadManager(ServiceConnection connection) {
        Intent intent = new Intent(this, DownloadService.class);
        // Flags 0 means the binding does not start DownloadService; onCreate has already started
        // it.
        bindService(intent, connection, 0);
    }

    @Override
    public void unbindDownloadManager(ServiceConnection connection) {
        unbindService(connection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The install-sources setting answers no result code: the permission itself is read.
            case REQUEST_CODE_INSTALL_PERMISSION:
                if (!hasInstallPermission()) {
                    showMessage("缺少安装权限，无法打开 APK 文件");
                }
                break;
            case REQUEST_CODE_CAMERA:
                // A successful camera shot goes to the crop step, and the upload happens only
                // after the crop returns OK.
                if (resultCode == RESULT_OK) {
                    cropPhoto();
                }
                break;
            case REQUEST_CODE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The cropped image was written to mUploadUri, so the path saved by the camera
                    // callback is the one uploaded.
                    List<String> pathList = new ArrayList<>();
                    pathList.add(mUploadPath);
                    startUpload(pathList);
                }
                break;
            case REQUEST_CODE_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The photo picker returns the chosen paths under "picker_result".
                    ArrayList<String> results = data.getStringArrayListExtra("picker_result");
                    startUpload(results);
                }
                break;
            case REQUEST_CODE_PICK_FILE:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        // A result without a Uri ends the whole method, not just this case.
                        return;
                    }

                    String path;
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        path = uri.getPath();
                    } else {
                        Log.d(TAG, "文件的url是：" + uri);
                        path = PathUtil.getPathFromUri(this, uri);
                    }
                    List<String> pathList = new ArrayList<>();
                    pathList.add(path);
                    startUpload(pathList);
                }
                break;
            case REQUEST_CODE_SELECT_SAVE_PLACE:
                if (resultCode == RESULT_OK) {
                    // The save-place screen returns the target as "ID" and "GROUP_ID"; both read
                    // as 0 when missing.
                    int parentId = data.getIntExtra("ID", 0);
                    int groupId = data.getIntExtra("GROUP_ID", 0);

                    // The current selection is copied or moved according to the menu item chosen
                    // earlier; with mEditMode at -1 nothing happens.
                    switch (mEditMode) {
                        case EDIT_MODE_COPY:
                            mPresenter.copyResources(mNodeDataAdapter.getSelectedResourceList(),
                                    parentId, groupId);
                            break;
                        case EDIT_MODE_MOVE:
                            mPresenter.moveResources(mNodeDataAdapter.getSelectedResourceList(),
                                    parentId, groupId);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Undoes showEditUI: the drag helper goes first and the swipe helper comes back last, so the
     * two are never attached together.
     */
    @Override
    public void hideEditUI() {
        if (editable) {
            isEditing = false;
            mNodeDataAdapter.setEditMode(false);
            mItemDragHelper.attachToRecyclerView(null);

            bottomBar.show();

            if (getSupportActionBar() != null) {
                // When the show animation ends, ShowToolbarAnimationListener shows the action bar
                // again.
                toolbar.startAnimation(mToolbarShowAnimation);
            }

            // The selectable payload rebinds only the selection state of the node rows, not the
            // footer.
            mFootViewAdapter.notifyItemRangeChanged(0, mNodeDataAdapter.getItemCount(),
                    ResourceManageAdapter.payloadForUpdateSelectable());

            llRefresh.setEnabled(true);

            mItemSwipeHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * The adapter gives the row position of the changed resource or -1 when it is not in the list;
     * node positions are the same in the footer wrapper.
     */
    @Override
    public void updateResourceDownloadInfo(DownloadInfo downloadInfo) {
        int pos = mNodeDataAdapter.updateResourceDownloadInfo(downloadInfo);
        if (pos != -1)
            mFootViewAdapter.notifyItemChanged(pos, ResourceManageAdapter.payloadForUpdateDownloadInfo());
    }

    @Override
    public void updateNode(NewNode node) {
        // The whole row is rebound here, since no payload is passed.
        int pos = mNodeDataAdapter.updateNode(node);
        if (pos != -1)
            mFootViewAdapter.notifyItemChanged(pos);
    }

    @Override
    public void updateWatchStatus(Group group) {
        // Only the watch star of the group row is rebound, through its payload.
        int pos = mNodeDataAdapter.updateGroupWatchStatus(group);
        if (pos != -1) {
            mFootViewAdapter.notifyItemChanged(pos, ResourceManageAdapter.payloadForUpdateWatchStatus());
        }
    }

    @Override
    public void updateNodeInfo(NodeInfo info) {
        // Without a payload the whole row is rebound for the new info.
        int pos = mNodeDataAdapter.updateNodeInfo(info);
        if (pos != -1) {
            mFootViewAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void updateResourceThumbnail(int resourceId, String thumbnailUrl) {
        // Only the icon is rebound, using the icon payload.
        int pos = mNodeDataAdapter.updateResourceThumbnail(resourceId, thumbnailUrl);
        Log.d(TAG, thumbnailUrl);

        if (pos != -1) {
            mFootViewAdapter.notifyItemChanged(pos, ResourceManageAdapter.payloadForUpdateIcon());
        }
    }

    @Override
    public void setWatchButton(boolean isWatched) {
        // Offline the watch button is hidden; online its icon shows the current state.
        if(WebLibApplication.getMyApplication().getNetworking()) {
            if (isWatched)
                bottomBar.setCustomButton(R.id.button_custom3, R.drawable.ic_star_orange);
            else
                bottomBar.setCustomButton(R.id.button_custom3, R.drawable.ic_star_border_white);
        }else{
            bottomBar.hideButton(R.id.button_custom3);
        }
    }

    @Override
    public void setAddButton(boolean isShow){
        // The second check decides the result: the add button stays only when isShow is true, the
        // app is online and ResourceHomeFragment.open is true. For example, isShow true while
        // offline first sets the icon and then hides it.
        if (isShow){
            bottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_add_white);
        }
        else {
            bottomBar.hideButton(R.id.button_custom1);
        }

        if (isShow && WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open){
            bottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_add_white);
        }
        else {
            bottomBar.hideButton(R.id.button_custom1);
        }

    }

    /**
     * Gates the edit menu, showEditUI and hideEditUI; it is set by the presenter through
     * setEditable.
     */
    private boolean editable = false;

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            ResourceManageActivity activity = this;
            // In edit mode a long press starts a drag of the pressed row; otherwise it enters edit
            // mode and selects that row, so the title reads 1 and every edit button, info
            // included, is enabled.
            mNodeDataAdapter.setItemOnLongClickListener((view, node) -> {
                if (activity.mNodeDataAdapter.isEditMode()) {
                    mItemDragHelper.startDrag(recyclerView.findContainingViewHolder(view));
                } else {
                    showEditUI();
                    int position = mNodeDataAdapter.setSelected(node);
                    if (position != -1) {
                        mFootViewAdapter.notifyItemChanged(position, ResourceManageAdapter.payloadForUpdateSelectable());
                    }
                    mEditModeTitle.setText(String.format(getResources().getString(R.string.select_number_tip), 1));
                    enableEditButton(true, true);
                }
                // Returning true consumes the long press, so no tap follows it.
                return true;
            });
        } else {
            // Removing the long-click listener means edit mode can then only be entered from the
            // menu, which is also hidden when not editable.
            mNodeDataAdapter.setItemOnLongClickListener(null);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void showEditUI() {
        if (editable) {
            isEditing = true;
            // Pull-to-refresh and swiping are turned off before the drag helper is attached last,
            // so no other gesture competes with dragging.
            llRefresh.setEnabled(false);

            mItemSwipeHelper.attachToRecyclerView(null);

            mNodeDataAdapter.setEditMode(true);

            mEditModeTitle.setText(R.string.resource_manage_edit_title);
            // Edit mode always starts with nothing checked, so every edit button is disabled.
            enableEditButton(false, true);

            bottomBar.hide();
            if (getSupportActionBar() != null) {
                // The action bar is hidden by HideToolbarAnimationListener only once the slide-up
                // animation ends.
                toolbar.startAnimation(mToolbarHideAnimation);
            }

            mFootViewAdapter.notifyItemRangeChanged(0, mNodeDataAdapter.getItemCount(),
                    ResourceManageAdapter.payloadForUpdateSelectable());

            mItemDragHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void updateUploadProgress(UploadEntity entity, long uploadLength, long totalLength) {
        // Relies on the dialog made by startUpload for the current batch.
        uploadDialog.updateProgress(entity, uploadLength, totalLength);
    }

    @Override
    public void setPresenter(ResourceManageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void openFile(File file) {
        // A missing file stops here with a toast.
        if (!file.exists()) {
            showMessage("文件不存在");
            return;
        }

        FileType fileType = FileUtil.getFileTypeByFileName(file.getName());

        // An APK without install permission opens the settings screen, but the method goes on and
        // the file still reaches the ACTION_VIEW path below.
        if (FileType.APK == fileType && !hasInstallPermission()) {
            requestInstallPermission();
        }

        // PDF and video open in this app's own screens, the four office types open in the QbSdk
        // file reader when package com.tencent.mtt is installed, and every other type goes to an
        // outside app.
        if (FileType.PDF == fileType) {
            Intent intent = new Intent(this, pdfActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            startActivity(intent);
        } else if (FileType.VIDEO == fileType) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            startActivity(intent);
        } else if (FileType.TEXT==fileType||FileType.WORD==fileType||FileType.EXCEL==fileType||FileType.PPT==fileType){
            if (isTBSAvilible(this)){
                QbSdk.openFileReader(this,file.getAbsolutePath(),null,null);
            }else{
                showMessage("需要QQ浏览器的支持，未找到QQ浏览器");
            }
        }  else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, fileType.getMimeType());
            // 判断是否有应用可打开当前文件
            ComponentName componentName = intent.resolveActivity(getPackageManager());
            if (componentName == null) {
                showMessage("未找到能够打开当前文件的应用");
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Walks the installed packages and returns true as soon as one is named com.tencent.mtt; a
     * null list or no match gives false.
     */
    public static boolean isTBSAvilible(Context context) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        //获取手机上安装的所有应用的信息集合
        if(pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                //每一个应用的包名
                String pn = pinfo.get(i).packageName;
                Log.d("packagename",pn);
                if (pn.equals("com.tencent.mtt")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showImageView(int parentId, int imageResourceId) {
        // The image viewer is given the image id and its parent folder id.
        ImageViewActivity.activityStart(this, imageResourceId, parentId);
    }

    @Override
    public void confirmCancelDownload(Resource resource) {
        // The cancel listener is null, so declining only closes the dialog.
        showConfirmDialog("取消下载“" + resource.getDisplayName() + "”？", (dialog, which) -> {
            dialog.dismiss();
            mPresenter.cancelDownload(resource);
        }, null);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    public void showResourceManageView(NewNode node, boolean isPerson, String nodePath) {
        // Opens a deeper level as a new instance of this screen: type 0 as a category, type 1 as a
        // group, and type 2 with the resource's own type, which passes activityStart's type-3
        // check. Other types do nothing.
        switch (node.getType()) {
            case 0:
                activityStartAtCategory(this, node.getId(), node.getDisplayName(), nodePath);
                break;
            case 1:
                Group group = (Group) node;
                activityStart(this, group.getGroupId(), group.getId(), group.getDisplayName()
                        , 1, isPerson, nodePath);
                break;
            case 2:
                Resource resource = (Resource) node;
                activityStart(this, resource.getGroupId(), resource.getId(), resource.getDisplayName()
                        , resource.getType(), isPerson, nodePath);
        }
    }

    /**
     * Replaces the whole list: the spinner runs until loading is finished, the footer is hidden,
     * and the empty view appears only for a finished, empty load.
     */
    @Override
    public void updateNodes(List<NewNode> nodes, boolean isLoadingFinish) {
        mNodeDataAdapter.setNodes(nodes);
        llRefresh.setRefreshing(!isLoadingFinish);
        if (mFootViewAdapter.getFootViewState() != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
            mFootViewAdapter.hideFootView();
        }
        mFootViewAdapter.notifyDataSetChanged();

        if (isLoadingFinish && nodes.isEmpty()) {
            showNoDataView();
        } else {
            hideNoDataView();
        }
    }

    /**
     * Paged version: for a non-empty list the footer shows the end message when isEnd is true and
     * the loading-more message otherwise, both with the node count. An empty list shows the empty
     * view only when both flags are true.
     */
    @Override
    public void updateNodes(List<NewNode> nodes, boolean isEnd, boolean isFirstLoadingFinish) {
        mNodeDataAdapter.setNodes(nodes);
        llRefresh.setRefreshing(!isFirstLoadingFinish);
        if (nodes.isEmpty()) {
            if (mFootViewAdapter.getFootViewState() != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN)
                mFootViewAdapter.hideFootView();

            if (isEnd && isFirstLoadingFinish)
                showNoDataView();
        } else {
            hideNoDataView();
            if (isEnd)
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                        getResourceLoadingFinishMessage());
            else
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                        getResourceLoadingMoreMessage());
        }
        mFootViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendNodes(List<NewNode> nodes) {
        // An empty page changes nothing. New rows are inserted at the old count, right before the
        // footer.
        if (!nodes.isEmpty()) {
            int currentItemCount = mNodeDataAdapter.getItemCount();
            mNodeDataAdapter.appendNodes(nodes);
            mFootViewAdapter.notifyItemRangeInserted(currentItemCount, nodes.size());

            if (currentItemCount == 0)
                hideNoDataView();

            // The footer text includes the node count, so it is rewritten after every append. If
            // the footer was hidden, it now appears and shifts the row count, which is why
            // the whole list is refreshed instead of one row.
            int currentFootViewState = mFootViewAdapter.getFootViewState();
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                    getResourceLoadingMoreMessage());
            if (currentFootViewState != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
            } else {
                mFootViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void insertNodeAtTop(NewNode node) {
        // The count is read before the insert to know whether the empty view was showing. A hidden
        // footer turns into the end state; other states keep their kind but get the new
        // count, for example 9 becoming 10.
        int currentItemCount = mNodeDataAdapter.getItemCount();
        mNodeDataAdapter.insertNode(node, 0);
        mFootViewAdapter.notifyItemInserted(0);
        recyclerView.smoothScrollToPosition(0);

        if (currentItemCount == 0)
            hideNoDataView();

        switch (mFootViewAdapter.getFootViewState()) {
            case -1:
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                        getResourceLoadingFinishMessage());
                mFootViewAdapter.notifyDataSetChanged();
                break;
            case 0:
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                        getResourceLoadingMoreMessage());
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
                break;
            case 1:
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                        getResourceLoadingFinishMessage());
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
                break;
        }
    }

    /**
     * With rows present the footer switches to the end message with the final count; with none the
     * empty view is shown instead.
     */
    @Override
    public void loadingNodesFinish() {
        if (mNodeDataAdapter.getItemCount() != 0) {
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                    getResourceLoadingFinishMessage());
            mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
        } else {
            showNoDataView();
        }
    }

    // 加载失败
    @Override
    public void loadingNodesError(boolean isFirstLoading) {
        // A failed first load only stops the spinner. A failed later page turns the footer into
        // the error message in the message state.
        if (isFirstLoading) {
            llRefresh.setRefreshing(false);
            showMessage("加载资源失败");
        } else {
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                    getString(R.string.foot_view_error_message));
            mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void loadingNodes() {
        // Only shows the refresh spinner; updateNodes or loadingNodesError turns it off.
        llRefresh.setRefreshing(true);
    }

    // 选择存储地点，调转到选择的界面
    @Override
    public void showSelectSavePlaceView(int nodeId, int groupId, int type, String nodeName) {
        // Categories are refused with an IllegalArgumentException; they go through
        // showSelectSavePlaceViewAtCategory.
        if (type == 0) {
            throw new IllegalArgumentException("type should not be Category");
        }
        // The title comes from mEditMode, so copy or move must have been picked before this runs.
        SelectSavePlaceActivity.activityStartForResult(this, REQUEST_CODE_SELECT_SAVE_PLACE,
                nodeName, nodeId, null, groupId, getSelectSavePlaceTitle());
    }

    @Override
    public void showSelectSavePlaceViewAtCategory(int nodeId, String nodeName) {
        SelectSavePlaceActivity.activityStartForResultAtCategory(this, REQUEST_CODE_SELECT_SAVE_PLACE,
                nodeName, nodeId, getSelectSavePlaceTitle());
    }

    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {
        // 不作处理
    }

    @Override
    public void onPersonalRepositoryClick(DialogInterface dialog) {
        // The dialog is closed before the presenter picks the save place in the personal
        // repository.
        dialog.dismiss();
        mPresenter.selectSavePlaceFromPersonRepository();
    }

    @Override
    public void onCommonRepositoryClick(DialogInterface dialog) {
        dialog.dismiss();
        // Same as the personal case, but the presenter picks from the common repository.
        mPresenter.selectSavePlaceFromCommonRepository();
    }

    @Override
    public void removeResource(Resource resource) {
        // -1 means the resource was not listed and nothing changes.
        int pos = mNodeDataAdapter.removeNode(resource);
        if (pos != -1) {
            mFootViewAdapter.notifyItemRemoved(pos);
            // Removing the last row hides the footer and shows the empty view; otherwise the
            // footer keeps its state and only its message is rebuilt with the lower count.
            if (mNodeDataAdapter.getItemCount() == 0) {
                mFootViewAdapter.hideFootView();
                mFootViewAdapter.notifyDataSetChanged();
                showNoDataView();
            } else {
                switch (mFootViewAdapter.getFootViewState()) {
                    case 0:
                        mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                                getResourceLoadingMoreMessage());
                        break;
                    case 1:
                        mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                                getResourceLoadingFinishMessage());
                        break;
                    default:
                        break;
                }
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void finishUpload(UploadEntity entity) {
        Log.d(TAG, "finishUpload");
        // Tells the current upload dialog that this entity has finished.
        uploadDialog.finish(entity);
    }

    public void showNoDataView() {
        llEmptyFolder.setVisibility(View.VISIBLE);
    }

    private void hideNoDataView() {
        // INVISIBLE keeps the empty view's space in the layout, unlike GONE.
        llEmptyFolder.setVisibility(View.INVISIBLE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showAddResourcesMenu() {
        if (mAddResourcesMenu == null) {
            initAddResourcesMenu();
        }
        // The popup is placed 8 dp from the end and 12 dp from the bottom of the bottom bar.
        int xOffset = DensityUtil.convertDPToPixel(8);
        int yOffset = DensityUtil.convertDPToPixel(12);
        mAddResourcesMenu.showAtLocation(bottomBar, Gravity.END | Gravity.BOTTOM, xOffset, yOffset);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initAddResourcesMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_resource_add, null);

        // All four items send their clicks to this activity's onClick, which also dismisses the
        // popup.
        view.findViewById(R.id.item_new_folder).setOnClickListener(this);
        view.findViewById(R.id.item_upload_files).setOnClickListener(this);
        view.findViewById(R.id.item_upload_photo).setOnClickListener(this);
        view.findViewById(R.id.item_upload_images).setOnClickListener(this);

        mAddResourcesMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAddResourcesMenu.setElevation(DensityUtil.convertDPToPixel(8));
        mAddResourcesMenu.setAnimationStyle(R.style.PopupWindowAnimation);
        // On API level M and below the popup gets a black background with alpha 100 out of 255.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ColorDrawable backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.black));
            backgroundDrawable.setAlpha(100);
            mAddResourcesMenu.setBackgroundDrawable(backgroundDrawable);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showEditResourcesMenu() {
        if (mEditResourcesMenu == null) {
            initEditResourcesMenu();
        }
        // Same placement as the add menu, but anchored on the edit bar.
        int xOffset = DensityUtil.convertDPToPixel(8);
        int yOffset = DensityUtil.convertDPToPixel(12);
        mEditResourcesMenu.showAtLocation(mBottomEditBar, Gravity.END | Gravity.BOTTOM, xOffset, yOffset);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initEditResourcesMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_resource_edit, null);

        // Copy and move both go to onClick, which records mEditMode before asking for a
        // repository.
        view.findViewById(R.id.item_copy_resource).setOnClickListener(this);
        view.findViewById(R.id.item_move_resource).setOnClickListener(this);

        mEditResourcesMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mEditResourcesMenu.setElevation(DensityUtil.convertDPToPixel(8));
        mEditResourcesMenu.setAnimationStyle(R.style.PopupWindowAnimation);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ColorDrawable backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.black));
            backgroundDrawable.setAlpha(100);
            mEditResourcesMenu.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * The local-delete choice is offered only for a local resource, while deleting on the server
     * is always offered.
     */
    private void showDeleteResourceDialog(@NonNull Resource resource) {
        DeleteDialog.Builder builder = new DeleteDialog.Builder(this, resource.isLocal(), "删除 " + resource.getDisplayName());

        if (resource.isLocal()) {
            ResourceManageActivity activity = this;
            builder.setDeleteLocalListener((dialog, which) -> {
                dialog.dismiss();
                activity.mPresenter.deleteResource(true, resource);
                // After a local delete the list is reloaded with false only when offline or
                // ResourceHomeFragment.open is false.
                if(!WebLibApplication.getMyApplication().getNetworking() || !ResourceHomeFragment.open){
                    activity.mPresenter.refreshNodeData(false);
                }
            });
        }

        ResourceManageActivity activity = this;
        builder.setDeleteServerListener((dialog, which) -> {
            dialog.dismiss();
            Log.d(TAG, "进行删除");
            activity.mPresenter.deleteResource(false, resource);
        }).setOnCancelListener(DialogInterface::dismiss).create().show();
    }

    private void showDeleteResourceDialog(@NonNull List<Resource> resources) {
        // An empty selection shows a toast and no dialog.
        if (resources.isEmpty()) {
            showMessage("请先选择至少一项资源");
            return;
        }

        List<Resource> localResources = new LinkedList<>();
        for (Resource resource : resources) {
            if (resource.isLocal())
                localResources.add(resource);
        }
        // The local choice deletes only the local subset, while the server choice gets every
        // selected resource; for example, with 3 selected and 1 local, "local" deletes 1 and
        // "server" sends all 3.
        boolean canJustDeleteLocalResources = !localResources.isEmpty();

        DeleteDialog.Builder builder;
        if (resources.size() > 1) {
            builder = new DeleteDialog.Builder(this, canJustDeleteLocalResources, "删除多项资源");
        } else {
            builder = new DeleteDialog.Builder(this, canJustDeleteLocalResources, "删除此项资源");
        }

        if (canJustDeleteLocalResources) {
            ResourceManageActivity activity = this;
            builder.setDeleteLocalListener((dialog, which) -> {
                dialog.dismiss();
                activity.mPresenter.deleteResources(true, localResources);
                if(!WebLibApplication.getMyApplication().getNetworking() || !ResourceHomeFragment.open){
                    activity.mPresenter.refreshNodeData(false);
                }
            });
        }

        ResourceManageActivity activity = this;
        builder.setDeleteServerListener((dialog, which) -> {
            dialog.dismiss();
            activity.mPresenter.deleteResources(false, resources);
        }).setOnCancelListener(DialogInterface::dismiss).create().show();
    }

    private void shareSelectedResource(List<Resource> resources) {
        // ResourceSharingActivity receives Node objects, so each Resource is rebuilt with its id,
        // name and converted type. The list goes in as a Parcelable list, as the screen reads it.
        ArrayList<Node> shareDatas = new ArrayList<>();
        for (Resource mResource : resources) {
            Node mNode = new Node();
            mNode.setId(mResource.getId());
            mNode.setDisplayName(mResource.getDisplayName());
            mNode.setType(Type.convertNewNodeType(mResource.getType()));
            shareDatas.add(mNode);
        }

        Intent mIntent = new Intent(this, ResourceSharingActivity.class);
        mIntent.putExtra("type", 1);
        mIntent.putParcelableArrayListExtra("resource", shareDatas);
        startActivity(mIntent);
    }

    /**
     * The typed name goes to the presenter as typed, even when empty; the keyboard opens once the
     * dialog is shown.
     */
    private void showCreateFolderDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_new_folder, null);
        EditText etName = view.findViewById(R.id.et_new_folder_name);
        ResourceManageActivity activity = this;
        AlertDialog createFolderDialog = new AlertDialog.Builder(this)
                .setTitle("新建文件夹")
                .setView(view)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    String content = etName.getText().toString();
                    activity.mPresenter.createFolder(content);
                    dialog.dismiss();
                })
                .create();
        createFolderDialog.setOnShowListener(dialog -> MyUtil.showKeyboard(etName));
        createFolderDialog.show();
    }

    /**
     * The fields start with the resource's prefix name and description, and both edited values go
     * to the presenter together on confirm.
     */
    private void showResourceInfoDialog(Resource resource) {
        View view = getLayoutInflater().inflate(R.layout.dialog_resource_info, null);
        EditText nameView = view.findViewById(R.id.name);
        EditText descView = view.findViewById(R.id.desc);
        String name = resource.getPrefixName();
        String desc = resource.getDesc();
        nameView.setText(name);
        descView.setText(desc);

        ResourceManageActivity activity = this;
        AlertDialog resourceInfoDialog = new AlertDialog.Builder(this)
                .setTitle("资源详情")
                .setView(view)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    String newName = nameView.getText().toString();
                    String newDesc = descView.getText().toString();
                    activity.mPresenter.modifyResource(resource, newName, newDesc);
                    dialog.dismiss();
                })
                .create();
        resourceInfoDialog.show();
    }

    /**
     * Callers may pass null for cancelListener, as confirmCancelDownload does.
     */
    private void showConfirmDialog(String text, DialogInterface.OnClickListener confirmListener,
                                   DialogInterface.OnClickListener cancelListener) {
        new ConfirmOrCancelDialog.Builder(this, text)
                .setConfirmListener(confirmListener)
                .setCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The repository choice comes back through onPersonalRepositoryClick, onCommonRepositoryClick
     * or onDialogNegativeClick.
     */
    private void showSelectResourceRepositoryDialog(String title) {
        SelectResourceRepositoryDialog dialog = SelectResourceRepositoryDialog.newInstance(title);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), TAG_SELECT_RESOURCE_REPOSITORY_DIALOG);
    }

    /**
     * Returns null unless copy or move has been picked.
     */
    private String getSelectSavePlaceTitle() {
        switch (mEditMode) {
            case EDIT_MODE_COPY:
                return getResources().getString(R.string.title_select_copy_place);
            case EDIT_MODE_MOVE:
                return getResources().getString(R.string.title_select_move_place);
            default:
                return null;
        }
    }

    /**
     * Both footer texts contain the node count, which excludes the footer row; this is why they
     * are rebuilt after every insert, append or removal.
     */
    private String getResourceLoadingMoreMessage() {
        return getString(R.string.foot_view_loading_more, mNodeDataAdapter.getItemCount());
    }

    private String getResourceLoadingFinishMessage() {
        return getString(R.string.foot_view_end_message, mNodeDataAdapter.getItemCount());
    }

    private boolean hasInstallPermission() {
        // Below Android O there is no per-app install permission, so true is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        }

        return true;
    }

    private void requestInstallPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + getPackageName()));
        // The settings screen gives no useful result code, so onActivityResult reads the
        // permission again.
        startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
    }

    private void takePhoto() {
        // On M and later, missing camera permission only starts the request and returns; the
        // camera opens on a later tap once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, OPEN_CAMERA);
                return;
            }
            ResourceManageActivity activity = this;
            // The callback saves the photo's path and Uri before the camera returns, so
            // onActivityResult and cropPhoto can use them.
            MyUtil.openCamera(this, (path, uri) -> {
                activity.mUploadPath = path;
                activity.mUploadUri = uri;
            }, REQUEST_CODE_CAMERA);
        } else {
            ResourceManageActivity activity = this;
            MyUtil.openCamera(this, (path, uri) -> {
                activity.mUploadPath = path;
                activity.mUploadUri = uri;
            }, REQUEST_CODE_CAMERA);
        }
    }

    private void cropPhoto() {
        // The crop asks for read and write access to mUploadUri and writes the result back to the
        // same Uri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mUploadUri, "image/*");
        intent.putExtra("crop", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUploadUri);
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    private void selectImagesFromAlbum() {
        // Same Wi-Fi-only check as downloads; on cancel no picker is opened.
        if(SettingsFragment.mIsWifiMode && !WebLibApplication.getMyApplication().getWifi()){
            AlertDialog.Builder normalDialog =  new AlertDialog.Builder(this); //提示框提醒用户是否决定继续使用移动流量上传
            normalDialog.setTitle("提示框");
            normalDialog.setMessage("本次上传将使用移动网络流量，确实是否继续上传？");
            normalDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Album picker without a camera entry, select mode 1, at most 100
                            // images.
                            Intent intent = new Intent(ResourceManageActivity.this, PhotoPickerActivity.class);
                            intent.putExtra("is_show_camera", false);
                            intent.putExtra("select_mode", 1);
                            intent.putExtra("max_num", 100);
                            startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
                        }
                    });
            normalDialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            normalDialog.show();
        }
        else{
            Intent intent = new Intent(this, PhotoPickerActivity.class);
            intent.putExtra("is_show_camera", false);
            intent.putExtra("select_mode", 1);
            intent.putExtra("max_num", 100);
            startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
        }

    }

    private void selectFilesFromFileManager() {
        if(SettingsFragment.mIsWifiMode && !WebLibApplication.getMyApplication().getWifi()){
            AlertDialog.Builder normalDialog =  new AlertDialog.Builder(this); //提示框提醒用户是否决定继续使用移动流量上传
            normalDialog.setTitle("提示框");
            normalDialog.setMessage("本次上传将使用移动网络流量，确实是否继续上传？");
            normalDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any MIME type, limited to openable content so the returned Uri can
                            // be read.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
                        }
                    });
            normalDialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            normalDialog.show();
        }
        else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
        }
    }

    private void startUpload(List<String> filePathList) {
        List<UploadEntity> list = new ArrayList<>();
        // Files that no longer exist are skipped, but the index i stays the position in the input,
        // so paths [a, missing, b] give entities with indices 0 and 2.
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);

            File file = new File(filePath);

            if (file.exists()) {
                UploadEntity entity = mPresenter.createUploadEntity(i, file.getName(), filePath);
                list.add(entity);
            }
        }

        Log.d(TAG, "AAAAAAAA");
        // Upload also asks for confirmation in Wi-Fi-only mode without Wi-Fi; on cancel the built
        // entities are dropped.
        if(SettingsFragment.mIsWifiMode && !WebLibApplication.getMyApplication().getWifi()){
            AlertDialog.Builder normalDialog =  new AlertDialog.Builder(this); //提示框提醒用户是否决定继续使用移动流量上传
            normalDialog.setTitle("提示框");
            normalDialog.setMessage("本次上传将使用移动网络流量，确实是否继续上传？");
            normalDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is made before the upload starts so that progress from
                            // the presenter has a target.
                            uploadDialog = new UploadDialog(ResourceManageActivity.this, mPresenter, list);
                            uploadDialog.show();
                            UploadManager.getInstance().uploadFile(list);

                            //要求监测流量
                            compareTime = new CompareTime();
                            // compare runs only when the two stored times differ.
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)){
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }
                        }
                    });
            normalDialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            normalDialog.show();
        }
        else{
            uploadDialog = new UploadDialog(ResourceManageActivity.this, mPresenter, list);
            uploadDialog.show();
            UploadManager.getInstance().uploadFile(list);

            //监测流量
            compareTime = new CompareTime();
            if (!CompareTime.lasttime.equals(CompareTime.currenttime)){
                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Each item starts its action and then closes its popup.
        switch (v.getId()) {
            case R.id.item_new_folder:
                showCreateFolderDialog();
                mAddResourcesMenu.dismiss();
                break;

            case R.id.item_upload_photo:
                takePhoto();
                mAddResourcesMenu.dismiss();
                break;

            case R.id.item_upload_images:
                selectImagesFromAlbum();
                mAddResourcesMenu.dismiss();
                break;

            case R.id.item_upload_files:
                selectFilesFromFileManager();
                mAddResourcesMenu.dismiss();
                break;

            case R.id.item_copy_resource:
                // mEditMode is set before the dialog so the save-place title and the final
                // copy-or-move step both know which it is.
                mEditMode = EDIT_MODE_COPY;
                showSelectResourceRepositoryDialog("请选择复制目的地");
                mEditResourcesMenu.dismiss();
                break;

            case R.id.item_move_resource:
                mEditMode = EDIT_MODE_MOVE;
                showSelectResourceRepositoryDialog("请选择移动目的地");
                mEditResourcesMenu.dismiss();
                break;

            default:
                break;
        }
    }

    private void enableInfoButton(boolean enable) {
        // Button 5 is the info button on the edit bar.
        mBottomEditBar.setButtonEnable(R.id.button_custom5, enable);
    }

    /**
     * Buttons 1 to 4 always follow enable; button 5 follows it only when withInfoButton is true,
     * so callers such as the check listener can set info apart.
     */
    private void enableEditButton(boolean enable, boolean withInfoButton) {
        mBottomEditBar.setButtonEnable(R.id.button_custom1, enable);
        mBottomEditBar.setButtonEnable(R.id.button_custom2, enable);
        mBottomEditBar.setButtonEnable(R.id.button_custom3, enable);
        mBottomEditBar.setButtonEnable(R.id.button_custom4, enable);
        if (withInfoButton)
            mBottomEditBar.setButtonEnable(R.id.button_custom5, enable);
    }
}
