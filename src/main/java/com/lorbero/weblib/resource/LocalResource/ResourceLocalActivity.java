/*
 * Shows the children of one node (a category, a group or a resource folder) in a RecyclerView and
 * serves as the View for ResourceLocalPresenter, which loads data and calls back into the update,
 * append, insert and remove methods here. Each of those methods changes ResourceLocalAdapter first
 * and then notifies the FootViewAdapter that wraps it, at the same item positions, with the footer
 * as the last row. The static starters pack intent extras that onCreate reads to build the
 * presenter. Opening a child node starts another instance of this screen. Edit mode swaps the
 * swipe helper for the drag helper and the normal bottom bar for the edit bar; hideEditUI swaps
 * them back. Copying or moving runs in order: a popup item sets mEditMode, a repository dialog
 * hands the choice to the presenter, and the SelectSavePlaceActivity result triggers the copy or
 * move on the current selection.
 */
package com.lorbero.weblib.resource.LocalResource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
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
import android.view.WindowManager;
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
import com.lorbero.weblib.data.constant.FileType;
import com.lorbero.weblib.data.constant.Type;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.data.resource.NodeInfo;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.download.DownloadInfo;
import com.lorbero.weblib.data.resource.upload.UploadEntity;
import com.lorbero.weblib.data.resource.watch.Watch;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.resource.image.ImageViewActivity;
import com.lorbero.weblib.resource.selectsaveplace.SelectSavePlaceActivity;
import com.lorbero.weblib.resourcesharing.ResourceSharingActivity;
import com.lorbero.weblib.service.download.DownloadService;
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

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Besides the contract View, it receives the repository choice from SelectResourceRepositoryDialog
 * and the clicks on both popup menus' items through onClick.
 */
public class ResourceLocalActivity extends AppCompatActivity implements ResourceLocalContract.View,
        SelectResourceRepositoryDialog.SelectResourceRepositoryDialogListener,
        View.OnClickListener
{

    private static final String TAG = "ResourceLocalActivity";

    /**
     * ButterKnife.bind in onCreate injects these views, so they are null until that call and must
     * not be touched earlier.
     */
    @BindView(R.id.rv_resourcemanage)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar_rm)
    Toolbar toolbar;
    /**
     * Normal-mode bar: custom1 opens the add menu, custom3 toggles watch, custom4 goes home and
     * custom5 finishes, as wired in onCreate.
     */
    @BindView(R.id.bottom_bar)
    BottomBar bottomBar;
    /**
     * Edit-mode bar; which button means delete depends on networking and
     * ResourceHomeFragment.open, both when icons are set in onCreate and when a click is
     * dispatched.
     */
    @BindView(R.id.bottom_bar_edit)
    BottomBar mBottomEditBar;
    /**
     * Pull-to-refresh container; showEditUI disables it so a pull cannot reload the list while
     * items are being selected or dragged.
     */
    @BindView(R.id.ll_refresh)
    SwipeRefreshLayout llRefresh;
    @BindView(R.id.edit_mode_title)
    TextView mEditModeTitle;
    @BindView(R.id.button_select_all)
    TextView mSelectAllButton;
    @BindView(R.id.button_edit_cancel)
    TextView mCancelButton;
    /**
     * Empty-folder view, switched between VISIBLE and INVISIBLE, so it keeps its layout space when
     * hidden.
     */
    @BindView(R.id.ll_empty_folder)
    public LinearLayout llEmptyFolder;

    /**
     * Extra keys shared by the static starters and onCreate; a key renamed in one place must be
     * renamed in the other.
     */
    private static final String DATA_GROUP_ID = "groupId";
    private static final String DATA_PARENT_ID = "parentId";
    private static final String DATA_TYPE = "type";
    private static final String DATA_IS_PERSON = "isPerson";
    private static final String DATA_NAME = "name";
    private static final String DATA_PATH = "path";

    /**
     * Values stored in mEditMode by onClick and read when the save-place result arrives and when
     * the picker title is chosen.
     */
    private static final int EDIT_MODE_COPY = 0;
    private static final int EDIT_MODE_MOVE = 1;
    /**
     * Request codes matched in onActivityResult; each must stay distinct from the others.
     */
    private static final int REQUEST_CODE_CROP_PHOTO = 3;
    private static final int REQUEST_CODE_PICK_PHOTO = 4;
    private static final int REQUEST_CODE_PICK_FILE = 5;
    private static final int REQUEST_CODE_SELECT_SAVE_PLACE = 6;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_INSTALL_PERMISSION = 8;

    private static final String TAG_SELECT_RESOURCE_REPOSITORY_DIALOG = "SRRDialog";
    private static final String TAG_RESOURCE = "TAG_RESOURCE";

    /**
     * Created in onCreate and set to null in onDestroy; the drag listener checks for null before
     * using it.
     */
    private ResourceLocalContract.Presenter mPresenter;
    /**
     * Attached to the RecyclerView only while the edit UI is shown.
     */
    private ItemTouchHelper mItemDragHelper;
    /**
     * Attached outside edit mode only; showEditUI and hideEditUI detach one helper before
     * attaching the other.
     */
    private WItemTouchHelperPlus mItemSwipeHelper;
    /**
     * Wraps mNodeDataAdapter and adds a footer row, so every notify call goes here; item positions
     * match the inner adapter and the footer is at getItemCount() - 1.
     */
    private FootViewAdapter mFootViewAdapter;
    /**
     * Both animations are built in a toolbar.post callback, because the toolbar height is only
     * known after layout; they stay null until then.
     */
    private Animation mToolbarHideAnimation;
    private Animation mToolbarShowAnimation;
    private ResourceLocalAdapter mNodeDataAdapter;
    private UploadDialog uploadDialog;

    /**
     * Created lazily on first show and reused afterwards.
     */
    private PopupWindow mAddResourcesMenu;
    private PopupWindow mEditResourcesMenu;

    /**
     * Set by the camera callback in takePhoto; cropPhoto uses the URI as both input and output.
     */
    private Uri mUploadUri;
    private String mUploadPath;

    private ResourceHomeFragment resourceHomeFragment;

    // EDIT_MODE_COPY or EDIT_MODE_MOVE, -1 when no edit operation is chosen
    private int mEditMode = -1;

    /**
     * Set through setEditable; when false, showEditUI and hideEditUI return at once and no options
     * menu is inflated.
     */
    private boolean editable = false;
    /**
     * True while the edit UI is shown, so that back leaves edit mode instead of finishing the
     * screen.
     */
    private boolean isEditing;



    /**
     * @param context
     * @param groupId group id
     * @param id node id
     * @param name node name
     * @param type node type, must not be a file
     * @param isPerson item is person online resource or not
     * @param currentPath path of the node
     */
    public static void activityStart(Context context, int groupId,
                                     int id, String name, int type, boolean isPerson, String currentPath) {
        // Fails fast on a type-3 node, before any intent is built.
        if (type == 3) {
            throw new IllegalArgumentException("type should not be file");
        }

        Intent intent = new Intent(context, ResourceLocalActivity.class);
        intent.putExtra(DATA_GROUP_ID, groupId);
        intent.putExtra(DATA_PARENT_ID, id);
        intent.putExtra(DATA_NAME, name);
        intent.putExtra(DATA_TYPE, type);
        intent.putExtra(DATA_IS_PERSON, isPerson);
        intent.putExtra(DATA_PATH, currentPath);
        context.startActivity(intent);
    }

    /**
     * Opens the personal repository root: type 1, isPerson true, and the name and path come from
     * app resources and PathUtil.
     */
    public static void activityStartAtPersonalRepository(Context context,
                                                         int personGroupId, int personNodeId) {
        Intent intent = new Intent(context, ResourceLocalActivity.class);
        intent.putExtra(DATA_GROUP_ID, personGroupId);
        intent.putExtra(DATA_PARENT_ID, personNodeId);
        intent.putExtra(DATA_NAME, WebLibApplication.getMyApplication().getString(R.string.person_repository));
        intent.putExtra(DATA_TYPE, 1);
        intent.putExtra(DATA_IS_PERSON, true);
        intent.putExtra(DATA_PATH, PathUtil.getPersonalRepositoryPath());
        context.startActivity(intent);
    }

    /**
     * Opens the common repository root with group -1, parent 0 and type 0, the same group and type
     * that activityStartAtCategory uses.
     */
    public static void activityStartAtCommonRepository(Context context) {
        Intent intent = new Intent(context, ResourceLocalActivity.class);
        intent.putExtra(DATA_GROUP_ID, -1);
        intent.putExtra(DATA_PARENT_ID, 0);
        intent.putExtra(DATA_NAME, WebLibApplication.getMyApplication().getString(R.string.common_repository));
        intent.putExtra(DATA_TYPE, 0);
        intent.putExtra(DATA_IS_PERSON, false);
        intent.putExtra(DATA_PATH, PathUtil.getCommonRepositoryPath());
        context.startActivity(intent);
    }

    /**
     * Builds its intent directly with type 3, so the type check in activityStart does not run on
     * this path.
     */
    public static void activityStartAtLocalRepository(Context context,
                                                      int personGroupId, int personNodeId) {
        Intent intent = new Intent(context, ResourceLocalActivity.class);
        intent.putExtra(DATA_GROUP_ID, personGroupId);
        intent.putExtra(DATA_PARENT_ID, personNodeId);
        intent.putExtra(DATA_NAME, WebLibApplication.getMyApplication().getString(R.string.local_repository));
        intent.putExtra(DATA_TYPE, 3);
        intent.putExtra(DATA_IS_PERSON, true);
        intent.putExtra(DATA_PATH, PathUtil.getLocalRepositoryPath());
        context.startActivity(intent);
    }

    public static void activityStartAtCategory(Context context, int id, String name, String currentPath) {
        Intent intent = new Intent(context, ResourceLocalActivity.class);
        intent.putExtra(DATA_GROUP_ID, -1);
        intent.putExtra(DATA_PARENT_ID, id);
        intent.putExtra(DATA_NAME, name);
        intent.putExtra(DATA_TYPE, 0);
        intent.putExtra(DATA_IS_PERSON, false);
        intent.putExtra(DATA_PATH, currentPath);
        context.startActivity(intent);
    }

    /**
     * Opens a watched node as a type-1, non-personal entry.
     */
    public static void activityStartAtWatch(Context context, Watch watch) {
        Intent intent = new Intent(context, ResourceLocalActivity.class);
        intent.putExtra(DATA_GROUP_ID, watch.getGroupId());
        intent.putExtra(DATA_PARENT_ID, watch.getNodeId());
        intent.putExtra(DATA_NAME, watch.getDisplayName());
        intent.putExtra(DATA_TYPE, 1);
        intent.putExtra(DATA_IS_PERSON, false);
        // An empty node path is replaced by a temporary path derived from the display name, so the
        // screen always receives a path.
        intent.putExtra(DATA_PATH, StringUtil.isEmpty(watch.getNodePath()) ?
                PathUtil.getTemporaryWatchPath(watch.getDisplayName()) : watch.getNodePath());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_manage);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Defaults used when an extra is absent: parent -1, group -1, type 0, isPerson true.
        final int parentId = intent.getIntExtra(DATA_PARENT_ID, -1);
        int groupId = intent.getIntExtra(DATA_GROUP_ID, -1);
        String currentPath = intent.getStringExtra(DATA_PATH);
        String activityNameStr = intent.getStringExtra(DATA_NAME);
        int type = intent.getIntExtra(DATA_TYPE, 0);
        // No starter here sets canUpload or addDir, so both come out as true unless another caller
        // adds them.
        boolean mIsNeedUpload = intent.getBooleanExtra("canUpload", true);
        boolean mIsNeedAdd = intent.getBooleanExtra("addDir", true);
        boolean isPerson = intent.getBooleanExtra(DATA_IS_PERSON, true);

        // The activity is passed twice, as the Context and as the contract View the presenter
        // calls back.
        mPresenter = new ResourceLocalPresenter(this, this, parentId, type,mIsNeedAdd,groupId,mIsNeedUpload, isPerson,currentPath);

        // Local alias that the lambdas and anonymous listeners below capture to reach the
        // activity's members.
        ResourceLocalActivity activity = this;

        // A tap on a row hands the node to the presenter, which decides whether to open a child
        // list, a file or an image.
        mNodeDataAdapter = new ResourceLocalAdapter(this, (view, node) ->
                activity.mPresenter.openNode(node));

        mNodeDataAdapter.setItemMenuOnClickListener(new ResourceLocalAdapter.MenuOnClickListener() {
            @Override
            public void onItemDownloadMenuClick(View view, Resource resource) {
                mPresenter.downloadResource(resource);
            }

            @Override
            public void onItemDeleteMenuClick(View view, Resource resource) {
                showDeleteResourceDialog(resource);
            }
        });
        // The title and buttons follow the checked count. At 0 the title is reset and every edit
        // button, info included, is disabled. Otherwise they are enabled, and info is enabled only
        // when exactly one item is checked, because the info dialog edits a single resource. For
        // example, 3 checked shows the count 3 with info disabled.
        mNodeDataAdapter.setOnCheckListener((b, curCheckNum) -> {
            if (curCheckNum == 0) {
                activity.mEditModeTitle.setText(R.string.resource_manage_edit_title);
                activity.enableEditButton(false, true);
            } else {
                activity.mEditModeTitle.setText(String.format(activity.getResources()
                        .getString(R.string.select_number_tip), curCheckNum));
                activity.enableEditButton(true, false);
                activity.enableInfoButton(curCheckNum == 1);
            }
        });
        // The toast appears right away; the star on the row changes later, when the presenter
        // calls updateWatchStatus.
        mNodeDataAdapter.setOnWatchCheckListener((isWatched, checkButton, group) -> {
            if(isWatched){
                activity.showMessage("正在收藏");
            }else {
                activity.showMessage("正在取消收藏");
            }
            activity.mPresenter.changeWatchStatus(group,isWatched);
         });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFootViewAdapter = new FootViewAdapter(mNodeDataAdapter);
        recyclerView.setAdapter(mFootViewAdapter);

        // The swipe helper is attached from the start, because the screen opens outside edit mode.
        PlusItemSlideCallback itemSlideCallback = new PlusItemSlideCallback("slideContainer");
        mItemSwipeHelper = new WItemTouchHelperPlus(itemSlideCallback);
        mItemSwipeHelper.attachToRecyclerView(recyclerView);

        // item之间的分割线
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // A pull asks the presenter to reload; the spinner stops when updateNodes or
        // loadingNodesError runs.
        llRefresh.setOnRefreshListener(() -> activity.mPresenter.refreshNodeData());

        // Back and home icons are fixed here; custom1 and custom3 are set later by setAddButton
        // and setWatchButton.
        bottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        bottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        bottomBar.setOnButtonClickListener(view -> {
            switch (view.getId()) {
                case R.id.button_custom1:
                    activity.showAddResourcesMenu();
                    break;
                case R.id.button_custom3:
                    activity.mPresenter.changeWatchStatus();
                    break;
                case R.id.button_custom4:
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    break;
                case R.id.button_custom5:
                    activity.finish();
                    break;
                default:
                    break;
            }
        });

        // Online with ResourceHomeFragment.open set, delete sits on custom2 beside more, download,
        // share and info; otherwise it sits on custom1. The click switch below tests the same
        // condition, so the icon and the action stay in step.
        if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
            mBottomEditBar.setCustomButton(R.id.button_custom2, R.drawable.ic_delete);
        } else {
            mBottomEditBar.setCustomButton(R.id.button_custom1, R.drawable.ic_delete);
        }
        if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
            mBottomEditBar.setCustomButton(R.id.button_custom1, R.drawable.ic_more_light);
            mBottomEditBar.setCustomButton(R.id.button_custom3, R.drawable.ic_download);
            mBottomEditBar.setCustomButton(R.id.button_custom4, R.drawable.ic_share);
            mBottomEditBar.setCustomButton(R.id.button_custom5, R.drawable.ic_info_with_enable_state);
        }
        mBottomEditBar.setOnButtonClickListener(view -> {
            // Every edit action needs a selection; with none, only a toast is shown.
            if (!activity.mNodeDataAdapter.hasItemSelected()) {
                activity.showMessage("请先选择文件");
                return;
            }
            if (WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
                switch (view.getId()) {
                    case R.id.button_custom1:
                        activity.showEditResourcesMenu();
                        break;
                    case R.id.button_custom2:
                        activity.showDeleteResourceDialog(activity.mNodeDataAdapter.getSelectedResourceList());
                        activity.hideEditUI();
                        break;
                    case R.id.button_custom3:
                        activity.mPresenter.downloadResources(activity.mNodeDataAdapter.getSelectedResourceList());
                        activity.hideEditUI();
                        break;
                    case R.id.button_custom4:
                        activity.shareSelectedResource(activity.mNodeDataAdapter.getSelectedResourceList());
                        activity.hideEditUI();
                        break;
                    // Uses the first selected resource; the check listener enables this button
                    // only when one item is checked.
                    case R.id.button_custom5:
                        activity.showResourceInfoDialog(activity.mNodeDataAdapter
                                .getSelectedResourceList().get(0));
                        break;
                    default:
                        break;
                }
            } else {
                switch (view.getId()) {
                    case R.id.button_custom1:
                        activity.showDeleteResourceDialog(activity.mNodeDataAdapter.getSelectedResourceList());
                        activity.hideEditUI();
                        break;
                    case R.id.button_custom5:
                        activity.showResourceInfoDialog(activity.mNodeDataAdapter
                                .getSelectedResourceList().get(0));
                        break;
                    default:
                        break;
                }
            }
        });
        mCancelButton.setOnClickListener(view -> activity.hideEditUI());
        // Selects everything, then redraws only the selection state through the payload. The count
        // comes from mNodeDataAdapter, so the footer is not counted: with 12 items the title shows
        // 12 and info is disabled, while with 1 item info is enabled.
        mSelectAllButton.setOnClickListener(view -> {
            activity.mNodeDataAdapter.setSelectedAll();
            activity.mFootViewAdapter.notifyItemRangeChanged(0, activity.mNodeDataAdapter.getItemCount(),
                    ResourceManageAdapter.payloadForUpdateSelectable());
            activity.mEditModeTitle.setText(String.format(activity.getResources().getString(R.string.select_number_tip),
                    activity.mNodeDataAdapter.getItemCount()));
            activity.enableEditButton(true, false);
            activity.enableInfoButton(activity.mNodeDataAdapter.getItemCount() == 1);
        });

        // The title is set before setSupportActionBar so that the action bar takes it over.
        toolbar.setTitle(activityNameStr);
        setSupportActionBar(toolbar);

        toolbar.post(() -> {
            // Slides the toolbar up by its own height over 300 ms, then hides the action bar when
            // the animation ends so that the space is released.
            activity.mToolbarHideAnimation = new TranslateAnimation(0, 0, 0, -activity.toolbar.getHeight());
            activity.mToolbarHideAnimation.setDuration(300);
            activity.mToolbarHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Objects.requireNonNull(activity.getSupportActionBar()).hide();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Mirror of the hide animation: the toolbar enters from its height above the view and
            // the action bar is shown when the animation ends.
            activity.mToolbarShowAnimation = new TranslateAnimation(0, 0, -activity.toolbar.getHeight(), 0);
            activity.mToolbarShowAnimation.setDuration(300);
            activity.mToolbarShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Objects.requireNonNull(activity.getSupportActionBar()).show();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        });

        // The drag callback works on the footer adapter but starts no drag on long press by
        // itself; drags begin only through startDrag in the long-click listener that setEditable
        // installs.
        MyItemDragCallback itemDragCallback = new MyItemDragCallback(mFootViewAdapter);
        itemDragCallback.setOnDragListener(new OnNodeItemDragListener());

        mItemDragHelper = new ItemTouchHelper(itemDragCallback);

        // Starting the service here matters because bindDownloadManager binds with flags 0, which
        // connects only to a service that is already running.
        startService(new Intent(this, DownloadService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so data is requested again each time the screen becomes visible.
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the field after destroy makes the drag listener's null check stop it from
        // calling a destroyed presenter.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setEditable calls invalidateOptionsMenu, so this runs again and adds or drops the edit
        // item when editability changes.
        if (editable) {
            getMenuInflater().inflate(R.menu.menu_resource_manage, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // The count excludes the footer, so an empty folder cannot enter edit mode.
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
        // While editing, back only leaves edit mode; a second back then finishes the screen.
        if (!isEditing) {
            super.onBackPressed();
        } else {
            hideEditUI();
        }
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
            // After a successful capture the photo at mUploadUri goes straight to the crop screen.
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    cropPhoto();
                }
                break;
            case REQUEST_CODE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    List<String> pathList = new ArrayList<>();
                    pathList.add(mUploadPath);
                }
                break;
            case REQUEST_CODE_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    List<String> pathList = data.getStringArrayListExtra("picker_result");
                }
                break;
            case REQUEST_CODE_PICK_FILE:
                if (resultCode == RESULT_OK) {
                    String path;
                    // A null URI ends the whole method, not just this case.
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // A file-scheme URI already holds a file path; other schemes, such as content,
                    // are resolved through PathUtil.
                    if ("file".equalsIgnoreCase(uri.getScheme())) {
                        path =uri.getPath();
                    } else {
                        path = PathUtil.getPathFromUri(this,uri);

                    }
                    List<String> pathList = new ArrayList<>();
                    pathList.add(path);
                }
                break;
            case REQUEST_CODE_SELECT_SAVE_PLACE:
                if (resultCode == RESULT_OK) {
                    // The destination ids default to 0 when the picker leaves them out.
                    int parentId = data.getIntExtra("ID", 0);
                    int groupId = data.getIntExtra("GROUP_ID", 0);
                    // The selection is read from the adapter now; it is still there because
                    // choosing copy or move from the popup does not leave edit mode. With
                    // mEditMode at -1 nothing happens.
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

    @Override
    public void bindDownloadManager(ServiceConnection connection) {
        Intent service = new Intent(this, DownloadService.class);
        // Flags 0 leave out BIND_AUTO_CREATE, so this relies on the service started in onCreate.
        bindService(service, connection, 0);
    }

    @Override
    public void unbindDownloadManager(ServiceConnection connection) {
        // The connection must be one passed to bindDownloadManager earlier; Android throws
        // IllegalArgumentException for a connection that is not bound.
        unbindService(connection);
    }

    @Override
    public void hideEditUI() {
        if (!editable) {
            return;
        }
        isEditing = false;
        // The adapter leaves edit mode before the range is redrawn, so the selection payload
        // renders rows without their check state.
        mNodeDataAdapter.setEditMode(false);
        mItemDragHelper.attachToRecyclerView(null);
        bottomBar.show();
        if (getSupportActionBar() != null) {
            toolbar.startAnimation(mToolbarShowAnimation);
        }
        mFootViewAdapter.notifyItemRangeChanged(0, mNodeDataAdapter.getItemCount(),
                ResourceManageAdapter.payloadForUpdateSelectable());
        llRefresh.setEnabled(true);
        // The swipe helper comes back only after the drag helper was detached, so the two never
        // share the RecyclerView.
        mItemSwipeHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void updateResourceDownloadInfo(DownloadInfo downloadInfo) {
        // The adapter returns the row position of the matching resource, or -1 when it is not in
        // the current list, and then nothing is redrawn.
        int pos = mNodeDataAdapter.updateResourceDownloadInfo(downloadInfo);
        if (pos != -1) {
            mFootViewAdapter.notifyItemChanged(pos, ResourceManageAdapter.payloadForUpdateDownloadInfo());
        }
    }

    @Override
    public void updateNode(NewNode node) {
        // No payload is given, so the whole row is rebound.
        int pos = mNodeDataAdapter.updateNode(node);
        if(pos != -1){
            mFootViewAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void updateWatchStatus(Group group) {
        // Only the watch indicator of the matching group row is redrawn, through its payload.
        int pos = mNodeDataAdapter.updateGroupWatchStatus(group);
        if (pos != -1) {
            mFootViewAdapter.notifyItemChanged(pos, ResourceManageAdapter.payloadForUpdateWatchStatus());
        }
    }

    @Override
    public void updateNodeInfo(NodeInfo info) {
        int pos = mNodeDataAdapter.updateNodeInfo(info);
        if (pos != -1) {
            mFootViewAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void updateResourceThumbnail(int resourceId, String thumbnailUrl) {
        // The payload limits the rebind to the row icon.
        int pos = mNodeDataAdapter.updateResourceThumbnail(resourceId, thumbnailUrl);
        if (pos != -1) {
            mFootViewAdapter.notifyItemChanged(pos, ResourceManageAdapter.payloadForUpdateIcon());
        }
    }

    @Override
    public void setWatchButton(boolean isWatched) {
        // Offline, the watch button is hidden whatever isWatched says.
        if (WebLibApplication.getMyApplication().getNetworking()) {
            if(isWatched){
                bottomBar.setCustomButton(R.id.button_custom3,R.drawable.ic_star_orange);
            }else {
                bottomBar.setCustomButton(R.id.button_custom3,R.drawable.ic_star_border_white);
            }
        } else {
            bottomBar.hideButton(R.id.button_custom3);
        }
    }

    @Override
    public void setAddButton(boolean isShow) {
        if(isShow) {
            bottomBar.setCustomButton(R.id.button_custom1,R.drawable.ic_add_white);
        }else {
            bottomBar.hideButton(R.id.button_custom1);
        }
        // This check runs after the one above, so it decides the final state: the add button is
        // visible only when isShow is true, networking is on and ResourceHomeFragment.open is set.
        if (isShow && WebLibApplication.getMyApplication().getNetworking() && ResourceHomeFragment.open) {
            bottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_add_white);
        } else {
            bottomBar.hideButton(R.id.button_custom1);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            ResourceLocalActivity activity = this;
             // In edit mode a long press starts dragging the pressed row's view holder. Outside
             // edit mode it enters edit mode and selects the pressed node, so the count is 1 and
             // all edit buttons, info included, are enabled.
             mNodeDataAdapter.setItemOnLongClickListener((view, node) -> {
                if (activity.mNodeDataAdapter.isEditMode()) {
                    activity.mItemDragHelper.startDrag(activity.recyclerView
                            .findContainingViewHolder(view));
                } else {
                    activity.showEditUI();
                    // setSelected returns the node's position, or -1 when the node was not found,
                    // and then no row is redrawn.
                    int position = activity.mNodeDataAdapter.setSelected(node);
                    if (position != -1) {
                        activity.mFootViewAdapter.notifyItemChanged(position,
                                ResourceManageAdapter.payloadForUpdateSelectable());
                    }
                    activity.mEditModeTitle.setText(String.format(activity.getResources()
                            .getString(R.string.select_number_tip), 1));
                    activity.enableEditButton(true, true);
                }
                return true;
            });
        } else {
            mNodeDataAdapter.setItemOnLongClickListener(null);
        }

        // Makes onCreateOptionsMenu run again with the new editable value.
        invalidateOptionsMenu();
    }

    @Override
    public void showEditUI() {
        if (!editable) {
            return;
        }
        isEditing = true;
        // Refresh and swipe are turned off before the adapter enters edit mode, so neither can
        // start while rows show check boxes.
        llRefresh.setEnabled(false);
        mItemSwipeHelper.attachToRecyclerView(null);
        mNodeDataAdapter.setEditMode(true);
        mEditModeTitle.setText(R.string.resource_manage_edit_title);
        enableEditButton(false, true);
        bottomBar.hide();
        if (getSupportActionBar() != null) {
            // The action bar itself is hidden only when the animation ends, through the listener
            // set in onCreate.
            toolbar.startAnimation(mToolbarHideAnimation);
        }
        mFootViewAdapter.notifyItemRangeChanged(0, mNodeDataAdapter.getItemCount(),
                ResourceManageAdapter.payloadForUpdateSelectable());
        // Attached last, after the swipe helper was detached above.
        mItemDragHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void updateUploadProgress(UploadEntity entity, long uploadLength, long totalLength) {
        uploadDialog.updateProgress(entity, uploadLength, totalLength);
    }

    @Override
    public void setPresenter(ResourceLocalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void openFile(File file) {
        // A missing file only shows a toast; no viewer is started.
        if (!file.exists()) {
            showMessage("文件不存在");
            return;
        }
        FileType fileType = FileUtil.getFileTypeByFileName(file.getName());
        // An APK without install permission sends the user to settings and returns; the file must
        // be opened again after permission is granted.
        if (FileType.APK == fileType && !hasInstallPermission()) {
            requestInstallPermission();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(ResourceLocalActivity.this,
                getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        // The MIME type comes from the file-name based FileType, so an unknown extension depends
        // on what FileType maps it to.
        intent.setDataAndType(data, fileType.getMimeType());
        // Checking resolveActivity first avoids ActivityNotFoundException when no app handles the
        // type.
        if (intent.resolveActivity(getPackageManager()) == null) {
            showMessage("未找到能够打开当前文件的应用");
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void showImageView(int parentId, int imageResourceId) {
        ImageViewActivity.activityStart(this, imageResourceId, parentId);
    }

    @Override
    public void confirmCancelDownload(Resource resource) {
        ResourceLocalActivity activity = this;
        // The cancel listener is null, so declining takes no action here and the download
        // continues.
        showConfirmDialog("取消下载“" + resource.getDisplayName() + "”？", (dialog, which) -> {
            dialog.dismiss();
            activity.mPresenter.cancelDownload(resource);
        }, null);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    public void showResourceManageView(NewNode node, boolean isPerson, String nodePath) {
        // Each level opens a new instance of this screen, so back steps up one level at a time.
        // Types other than 0, 1 and 2 are ignored.
        switch (node.getType()) {
            case 0:
                activityStartAtCategory(this, node.getId(), node.getDisplayName(), nodePath);
                break;
            case 1: {
                // A type-1 node is cast to Group and passes its own group id.
                Group group = (Group) node;
                activityStart(this, group.getGroupId(), group.getId(),
                        group.getDisplayName(), 1, isPerson, nodePath);
                break;
            }
            case 2: {
                // A type-2 node is cast to Resource; its own type is passed on, which passes the
                // type check in activityStart.
                Resource resource = (Resource) node;
                activityStart(this, resource.getGroupId(), resource.getId(),
                        resource.getDisplayName(), resource.getType(), isPerson, nodePath);
                break;
            }
            default:break;
        }
    }

    @Override
    public void updateNodes(List<NewNode> nodes, boolean isLoadingFinish) {
        // Replaces the whole list. The spinner keeps running until loading has finished, the
        // footer is hidden, and the empty view appears only when loading has finished with no
        // nodes.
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

    @Override
    public void updateNodes(List<NewNode> nodes, boolean isEnd, boolean isFirstLoadingFinish) {
        // Paged variant. The message footer means the end was reached, the loading one that more
        // can load. An empty list shows the empty view only after the first load finished at the
        // end.
        mNodeDataAdapter.setNodes(nodes);
        llRefresh.setRefreshing(!isFirstLoadingFinish);
        // With no nodes, the footer is hidden so that no loading or end row shows under an empty
        // list.
        if (nodes.isEmpty()) {
            if (mFootViewAdapter.getFootViewState() != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
                mFootViewAdapter.hideFootView();
            }

            if (isEnd && isFirstLoadingFinish) {
                showNoDataView();
            }
        } else {
            hideNoDataView();

            if (isEnd) {
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                        getResourceLoadingFinishMessage());
            } else {
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                        getResourceLoadingMoreMessage());
            }
        }

        mFootViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendNodes(List<NewNode> nodes) {
        // An empty page changes nothing, not even the footer. For 20 existing rows and 10 new
        // ones, rows 20 to 29 are inserted and the footer text is rebuilt with the new count of
        // 30.
        if (!nodes.isEmpty()) {
            int currentItemCount = mNodeDataAdapter.getItemCount();
            mNodeDataAdapter.appendNodes(nodes);
            mFootViewAdapter.notifyItemRangeInserted(currentItemCount, nodes.size());

            if (currentItemCount == 0) {
                hideNoDataView();
            }

            int currentFootViewState = mFootViewAdapter.getFootViewState();
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                    getResourceLoadingMoreMessage());

            // A foot view that was hidden becomes a new row, so the whole set is refreshed.
            // An existing foot view only needs its last row updated.
            if (currentFootViewState != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
            } else {
                mFootViewAdapter.notifyDataSetChanged();
            }
        }
    }


    public void showNoDataView() {
        llEmptyFolder.setVisibility(View.VISIBLE);
    }

    private void hideNoDataView() {
        llEmptyFolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void insertNodeAtTop(NewNode node) {
        // The count is taken before the insert, so 0 means the folder was empty and the empty view
        // must go.
        int currentItemCount = mNodeDataAdapter.getItemCount();
        mNodeDataAdapter.insertNode(node, 0);
        mFootViewAdapter.notifyItemInserted(0);

        // Scrolls to the new first row so that the inserted node is visible.
        recyclerView.smoothScrollToPosition(0);

        if (currentItemCount == 0) {
            hideNoDataView();
        }

        // foot view states: -1 hidden, 0 loading more, 1 loading finished
        switch (mFootViewAdapter.getFootViewState()) {
            case -1:
                // A hidden footer becomes an end message that counts the new node, which adds a
                // row, so the whole set is refreshed.
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                        getResourceLoadingFinishMessage());
                mFootViewAdapter.notifyDataSetChanged();
                break;
            case 0:
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_LOADING,
                        getResourceLoadingMoreMessage());

                // The footer row already exists; only its text, which carries the item count, is
                // rebound.
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
                break;
            case 1:
                mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                        getResourceLoadingFinishMessage());
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadingNodesFinish() {
        // With rows, the footer turns into the end message. Without rows, the empty view is shown
        // and the footer is left untouched.
        if (mNodeDataAdapter.getItemCount() != 0) {
            int currentFootViewState = mFootViewAdapter.getFootViewState();
            mFootViewAdapter.setFootViewState(FootViewAdapter.FOOT_VIEW_STATE_MESSAGE,
                    getResourceLoadingFinishMessage());
            if (currentFootViewState != FootViewAdapter.FOOT_VIEW_STATE_HIDDEN) {
                mFootViewAdapter.notifyItemChanged(mFootViewAdapter.getItemCount() - 1);
            } else {
                // A footer that was hidden becomes a new last row, so it is announced as an
                // insertion instead of a change.
                mFootViewAdapter.notifyItemInserted(mFootViewAdapter.getItemCount() - 1);
            }
        } else {
            showNoDataView();

        }
    }

    @Override
    public void loadingNodesError(boolean isFirstLoading) {
        // A failed first load stops the spinner and shows a toast. A failed later page shows the
        // error text in the existing footer row.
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
        llRefresh.setRefreshing(true);
    }

    @Override
    public void showSelectSavePlaceView(int nodeId, int groupId, int type, String nodeName) {
        // Categories use showSelectSavePlaceViewAtCategory instead; the title depends on the
        // mEditMode set when copy or move was chosen.
        if (type == 0) {
            throw new IllegalArgumentException("type should not be Category");
        }
        SelectSavePlaceActivity.activityStartForResult(this, REQUEST_CODE_SELECT_SAVE_PLACE,
                nodeName, nodeId, null, groupId, getSelectSavePlaceTitle());
    }

    @Override
    public void showSelectSavePlaceViewAtCategory(int nodeId, String nodeName) {
        SelectSavePlaceActivity.activityStartForResultAtCategory(this, REQUEST_CODE_SELECT_SAVE_PLACE,
                nodeName, nodeId, getSelectSavePlaceTitle());
    }

    @Override
    public void removeResource(Resource resource) {
        // The node adapter removes the node and returns its position, or -1 when it was not shown.
        int pos = mNodeDataAdapter.removeNode(resource);
        if (pos != -1) {
            mFootViewAdapter.notifyItemRemoved(pos);
            // Removing the last row hides the footer and shows the empty view. Otherwise the
            // footer keeps its state and its text is rebuilt, so the item count drops by one.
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
        uploadDialog.finish(entity);
    }

    /**
     * Cancelling the repository choice needs no action; mEditMode keeps its value until the next
     * menu choice.
     */
    @Override
    public void onDialogNegativeClick(DialogInterface dialog) {

    }

    @Override
    public void onPersonalRepositoryClick(DialogInterface dialog) {
        // The dialog is dismissed first; the presenter then decides which save-place picker to
        // open.
        dialog.dismiss();
        mPresenter.selectSavePlaceFromPersonRepository();
    }

    @Override
    public void onCommonRepositoryClick(DialogInterface dialog) {
        dialog.dismiss();
        mPresenter.selectSavePlaceFromCommonRepository();
    }

    private void showAddResourcesMenu() {
        if (mAddResourcesMenu == null) {
            initAddResourcesMenu();
        }
        // The popup is anchored to the bottom-end corner of the bottom bar's window, 8 dp in from
        // the side and 12 dp up.
        int xOffset = DensityUtil.convertDPToPixel(8);
        int yOffset = DensityUtil.convertDPToPixel(12);
        mAddResourcesMenu.showAtLocation(bottomBar, Gravity.BOTTOM | Gravity.END, xOffset, yOffset);
    }

    private void initAddResourcesMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_resource_add, null);
        view.findViewById(R.id.item_new_folder).setOnClickListener(this);
        view.findViewById(R.id.item_upload_files).setOnClickListener(this);
        view.findViewById(R.id.item_upload_photo).setOnClickListener(this);
        view.findViewById(R.id.item_upload_images).setOnClickListener(this);

        // Focusable, so the popup takes input and a tap outside it dismisses it.
        mAddResourcesMenu = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager
            .LayoutParams.WRAP_CONTENT, true);
        mAddResourcesMenu.setElevation(DensityUtil.convertDPToPixel(8));
        mAddResourcesMenu.setAnimationStyle(R.style.PopupWindowAnimation);
        // On API 23 and below the popup gets a black background at alpha 100 of 255.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            //设置半透明
            ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.black));
            drawable.setAlpha(100); //0-255
            mAddResourcesMenu.setBackgroundDrawable(drawable);
        }
    }

    private void showEditResourcesMenu() {
        if (mEditResourcesMenu == null) {
            initEditResourcesMenu();
        }
        int xOffset = DensityUtil.convertDPToPixel(8);
        int yOffset = DensityUtil.convertDPToPixel(12);

        mEditResourcesMenu.showAtLocation(mBottomEditBar, Gravity.BOTTOM | Gravity.END, xOffset, yOffset);
    }

    private void initEditResourcesMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_resource_edit, null);
        view.findViewById(R.id.item_copy_resource).setOnClickListener(this);
        view.findViewById(R.id.item_move_resource).setOnClickListener(this);

        mEditResourcesMenu = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager
            .LayoutParams.WRAP_CONTENT, true);
        mEditResourcesMenu.setElevation(DensityUtil.convertDPToPixel(8));
        mEditResourcesMenu.setAnimationStyle(R.style.PopupWindowAnimation);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            //设置半透明
            ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.black));
            drawable.setAlpha(100); //0-255
            mEditResourcesMenu.setBackgroundDrawable(drawable);
        }
    }

    /**
     * The local-delete option is offered only for a resource stored locally; a local delete is
     * followed by a reload, while a server delete leaves the list update to the presenter.
     */
    private void showDeleteResourceDialog(@NonNull Resource resource) {
        DeleteDialog.Builder builder = new DeleteDialog.Builder(this, resource.isLocal(),
                "删除 " + resource.getDisplayName());
        if (resource.isLocal()) {
            ResourceLocalActivity activity = this;
            builder.setDeleteLocalListener((dialog, which) -> {
                dialog.dismiss();
                activity.mPresenter.deleteResource(true, resource);
                activity.mPresenter.refreshNodeData();
            });
        }
        ResourceLocalActivity activity = this;
        builder.setDeleteServerListener((dialog, which) -> {
            dialog.dismiss();
            activity.mPresenter.deleteResource(false, resource);
        }).setOnCancelListener(DialogInterface::dismiss).create().show();
    }

    private void showDeleteResourceDialog(@NonNull List<Resource> resources) {
        if (resources.isEmpty()) {
            showMessage("请先选择至少一项资源");
            return;
        }
        // Only the locally stored subset goes to the local delete, while the server delete gets
        // the whole selection. For example, with 3 selected and 1 local, the local button deletes
        // 1 and the server button deletes 3.
        List<Resource> localResources = new LinkedList<>();
        for (Resource resource : resources) {
            if (resource.isLocal()) {
                localResources.add(resource);
            }
        }
        boolean canJustDeleteLocalResources = !localResources.isEmpty();
        DeleteDialog.Builder builder = new DeleteDialog.Builder(this,
                canJustDeleteLocalResources, "删除多项资源");
        if (canJustDeleteLocalResources) {
            ResourceLocalActivity activity = this;
            builder.setDeleteLocalListener((dialog, which) -> {
                dialog.dismiss();
                activity.mPresenter.deleteResources(true, localResources);
                activity.mPresenter.refreshNodeData();
            });
        }
        ResourceLocalActivity activity = this;
        builder.setDeleteServerListener((dialog, which) -> {
            dialog.dismiss();
            activity.mPresenter.deleteResources(false, resources);
        }).setOnCancelListener(DialogInterface::dismiss).create().show();
    }

    private void shareSelectedResource(List<Resource> resources) {
        // The list goes in as a Parcelable list, as ResourceSharingActivity reads it. Types are
        // converted with Type.convertNewNodeType.
        ArrayList<Node> shareDatas = new ArrayList<>();
        Node mNode;
        for (Resource mResource : resources) {
            mNode = new Node();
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

    private void showCreateFolderDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_new_folder, null);

        EditText etName = view.findViewById(R.id.et_new_folder_name);
        ResourceLocalActivity activity = this;
        // The typed name goes to the presenter as entered; an empty name is passed on too.
        AlertDialog createFolderDialog =
                new AlertDialog.Builder(this).setTitle("新建文件夹")
                        .setView(view).setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("确定", (dialog, which) -> {
                            String content = etName.getText().toString();
                            activity.mPresenter.createFolder(content);
                            dialog.dismiss();
                        }).create();
        // The keyboard is requested in the show listener, once the dialog window exists and the
        // field can take focus.
        createFolderDialog.setOnShowListener(dialog -> MyUtil.showKeyboard(etName));
        createFolderDialog.show();
    }

    private void showResourceInfoDialog(Resource resource) {
        View view = getLayoutInflater().inflate(R.layout.dialog_resource_info, null);
        EditText nameView = view.findViewById(R.id.name);
        EditText descView = view.findViewById(R.id.desc);

        // Edits start from getPrefixName and the description; both edited texts go to
        // modifyResource together.
        String name = resource.getPrefixName();
        String desc = resource.getDesc();
        nameView.setText(name);
        descView.setText(desc);
        ResourceLocalActivity activity = this;
        AlertDialog resourceInfoDialog =
                new AlertDialog.Builder(this).setTitle("资源详情")
                        .setView(view).setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("确定", (dialog, which) -> {
                            String newName = nameView.getText().toString();
                            String newDesc = descView.getText().toString();
                            activity.mPresenter.modifyResource(resource, newName, newDesc);
                            dialog.dismiss();
                        }).create();
        resourceInfoDialog.show();
    }

    private void showConfirmDialog(String text, DialogInterface.OnClickListener confirmListener,
                                   DialogInterface.OnClickListener cancelListener) {
        new ConfirmOrCancelDialog.Builder(this, text).setConfirmListener(confirmListener)
                .setCancelListener(cancelListener).create().show();
    }

    private void showSelectResourceRepositoryDialog(String title) {
        SelectResourceRepositoryDialog dialog = SelectResourceRepositoryDialog.newInstance(title);
        dialog.setListener(this);
        // Shown through the framework fragment manager under a fixed tag; the choice returns
        // through onPersonalRepositoryClick or onCommonRepositoryClick.
        dialog.show(getFragmentManager(), TAG_SELECT_RESOURCE_REPOSITORY_DIALOG);
    }

    private String getSelectSavePlaceTitle() {
        // Returns null when mEditMode is -1, so the picker then opens with no title.
        String title = null;
        switch (mEditMode) {
            case EDIT_MODE_COPY:
                title = this.getResources().getString(R.string.title_select_copy_place);
                break;
            case EDIT_MODE_MOVE:
                title = this.getResources().getString(R.string.title_select_move_place);
                break;
            default:
        }
        return title;
    }

    private String getResourceLoadingMoreMessage() {
        // Both footer texts embed the current item count, which is why callers rebuild them after
        // every insert, append or removal.
        return getString(R.string.foot_view_loading_more, mNodeDataAdapter.getItemCount());
    }

    private String getResourceLoadingFinishMessage() {
        return getString(R.string.foot_view_end_message, mNodeDataAdapter.getItemCount());
    }

    private boolean hasInstallPermission() {
        // Below Android O installing needs no per-app grant, so the check reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    private void requestInstallPermission() {
        // Opens this app's unknown-sources settings page; the result is checked in
        // onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
    }

    private void takePhoto() {
        ResourceLocalActivity activity = this;
        // The callback stores the path and URI before the camera returns, so the camera result can
        // crop the same file.
        MyUtil.openCamera(this, (path, uri) -> {
            activity.mUploadPath = path;
            activity.mUploadUri = uri;
        }, REQUEST_CODE_CAMERA);
    }

    private void cropPhoto() {
        // Uses the same URI for input and output, so the cropped image replaces the captured one;
        // the URI grants let the crop app read and write it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mUploadUri, "image/*");
        intent.putExtra("crop", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUploadUri);
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    private void selectImagesFromAlbum() {
        // The picker runs without a camera tile, in select mode 1, with at most 100 images, and
        // returns paths under picker_result.
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", 100);
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    private void selectFilesFromFileManager() {
        // Openable content of any type, so the returned URI can be read as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_copy_resource:
                // mEditMode is set before the dialog opens, so the later picker title and the
                // save-place result both see the chosen operation.
                mEditMode = EDIT_MODE_COPY;
                showSelectResourceRepositoryDialog("请选择复制目的地");
                mEditResourcesMenu.dismiss();
                break;
            case R.id.item_move_resource:
                mEditMode = EDIT_MODE_MOVE;
                showSelectResourceRepositoryDialog("请选择移动目的地");
                mEditResourcesMenu.dismiss();
                break;
            case R.id.item_new_folder:
                showCreateFolderDialog();
                mAddResourcesMenu.dismiss();
                break;
            case R.id.item_upload_files:
                selectFilesFromFileManager();
                mAddResourcesMenu.dismiss();
                break;
            case R.id.item_upload_images:
                selectImagesFromAlbum();
                mAddResourcesMenu.dismiss();
                break;
            case R.id.item_upload_photo:
                takePhoto();
                mAddResourcesMenu.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Button custom5 is the info button on the edit bar.
     */
    private void enableInfoButton(boolean enable) {
        mBottomEditBar.setButtonEnable(R.id.button_custom5, enable);
    }

    /**
     * Turns custom1 to custom4 on or off together and custom5 only when withInfoButton is true.
     * For example, enableEditButton(true, false) leaves info as it was for enableInfoButton to
     * decide.
     */
    private void enableEditButton(boolean enable, boolean withInfoButton) {
        mBottomEditBar.setButtonEnable(R.id.button_custom1, enable);
        mBottomEditBar.setButtonEnable(R.id.button_custom2, enable);
        mBottomEditBar.setButtonEnable(R.id.button_custom3, enable);
        mBottomEditBar.setButtonEnable(R.id.button_custom4, enable);
        if (withInfoButton) {
            mBottomEditBar.setButtonEnable(R.id.button_custom5, enable);
        }
    }

    /**
     * Turns off the helper's own long-press drag, so drags start only through an explicit
     * startDrag.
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
     * Holds the state of a single drag from onDragStart to onDragOver; onDragStart resets all of
     * it, while clear drops only the dragged node.
     */
    private class OnNodeItemDragListener implements ItemDragCallback.OnDragListener {
        private boolean mHasMoved = false;
        private int mStartPosition = -1;
        private NewNode mOnDragItem = null;
        private boolean mIsDragItemSelected = false;

        @Override
        public void onDragStart(int startPosition) {
            mHasMoved = false;
            mStartPosition = startPosition;
            // The start position and node are kept so that onDragOver can tell a reorder from a
            // drop onto another node.
            mOnDragItem = mNodeDataAdapter.getNodeByPosition(startPosition);
            // 开始拖动时，要拖动的item处于选中状态，当前拖动所有选中的item
            mIsDragItemSelected = mNodeDataAdapter.isSelected(mOnDragItem);
        }

        @Override
        public void onDragOver(int overPosition) {
            // Only resources can be dropped or reordered; anything else ends the drag without
            // action.
            if (mPresenter == null || !(mOnDragItem instanceof Resource)) {
                clear();
                return;
            }

            /*
             * 处理拖动操作
             * 分两种情况：
             * 1. 当前拖动的是多个选中item
             * 2. 当前拖动的是单个item
             *
             * 对于拖动单个item，处理在拖动过程中更改item先后顺序的功能
             */
            if (mIsDragItemSelected) {
                // 拖动到类型为 2 的节点上时，弹出对话框确认是否将资源移动到该节点
                final NewNode overNode = mNodeDataAdapter.getNodeByPosition(overPosition);
                // Rows outside the list, the footer included, return null and end the drag here.
                if (overNode == null || overNode.getType() != 2) {
                    Log.i(TAG, "drag to null node");
                    clear();
                    return;
                }

                final OnNodeItemDragListener listener = this;
                showConfirmDialog("确定要将文件移动到“" + overNode.getDisplayName() + "”中？",
                        (dialog, which) -> {
                            dialog.dismiss();

                            Resource resource = (Resource) listener.mOnDragItem;
                            Resource targetResource = (Resource) overNode;
                            // The confirm listener calls moveResource without clearing the
                            // listener; the next onDragStart resets it.
                            mPresenter.moveResource(resource, targetResource);

                        }, (dialog, which) -> {
                            dialog.dismiss();
                            listener.clear();
                        });
            } else if (overPosition != mStartPosition && mHasMoved) {
                // 调整元素先后顺序
                mPresenter.modifyResourcesOrder(mNodeDataAdapter.getResourceList());
                clear();
            }
        }

        @Override
        public boolean isAllowedToMove(int fromPosition, int toPosition) {
            // 过滤超出数据范围的位置
            if (fromPosition == toPosition ||
                    fromPosition >= mNodeDataAdapter.getItemCount() ||
                    toPosition >= mNodeDataAdapter.getItemCount()) {
                return false;
            }
            // 如果拖动的文件处于选中状态，不允许调整顺序

            if (mIsDragItemSelected) {
                return false;
            }

            final NewNode node = mNodeDataAdapter.getNodeByPosition(fromPosition);
            final NewNode targetNode = mNodeDataAdapter.getNodeByPosition(toPosition);
            // A resource may only swap with a node of the same type; an accepted move sets
            // mHasMoved so onDragOver saves the new order.
            if (node instanceof Resource && node.getType() == targetNode.getType()) {
                mHasMoved = true;
                return true;
            }

            return false;
        }

        /**
         * Only the dragged node is cleared; after that, onDragOver returns early until the next
         * drag starts.
         */
        private void clear() {
            mOnDragItem = null;
        }
    }
}
