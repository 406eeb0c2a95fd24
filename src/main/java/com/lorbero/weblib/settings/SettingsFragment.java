/*
 * Settings screen fragment that shows the logged-in user's name, account, avatar and server,
 * storage figures and mode switches, and handles avatar change, storage management, password
 * change, policy pages and logout. onCreateView runs initView, initData and initUI in that order.
 * Views and listeners come first, then a SettingsModel filled from the login user and the
 * database, then the views filled from that model and from stored preferences. Mode flags live
 * partly in static fields, which are mirrored into the application, ResourceHomeFragment.open and
 * preference files. Avatar change runs through activity results: album or camera, then crop, then
 * an upload observed by UploadAvatarObserver, while changeAvatarByRetUri applies a returned
 * picture name to the view and the local database.
 */
package com.lorbero.weblib.settings;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.ServerInfoDao;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.bean.response.resource.GetResourceSizeResponse;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.plugin.website.WebsiteActivity;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.settings.model.SettingsModel;
import com.lorbero.weblib.settings.model.source.ResourceSizeData;
import com.lorbero.weblib.settings.model.source.remote.ProfilePicRepository;
import com.lorbero.weblib.settings.model.source.remote.ResourceSizeRepository;
import com.lorbero.weblib.settings.observer.UploadAvatarObserver;
import com.lorbero.weblib.storagemanage.StorageManageActivity;
import com.lorbero.weblib.utils.MyUtil;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.dialog.ChangeAvatarDialog;
import com.lorbero.weblib.widget.dialog.ConfirmOrCancelDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click and checked-change listener, so onClick and onCheckedChanged
 * dispatch on the id of the view that fired.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public final static String TAG = "SettingsFragment";

    public final static String action = "com.lorbero.weblib.resource.home.ResourceHomeFragment";

    /**
     * Kept across re-entry because initData only builds it when null; its cache and download sizes
     * feed the local-use figure.
     */
    public SettingsModel dataModel; // 设置界面的数据

    private User mLoginUser; // 当前的用户

    public String  mServerUrl; // 当前的服务器的URL

    public ImageView mUserMore; // 切换头像

    public LinearLayout editLayoutl; // 修改密码

    /**
     * The three request codes must stay distinct, since onActivityResult tells the album, camera
     * and crop steps apart only by them.
     */
    public static final int CODE_ALBUM_REQUEST = 200;

    public static final int CODE_CAMERA_REQUEST = 201;

    public static final int CODE_CROP_RESULT = 202;

    /**
     * Both file names resolve to the root of external storage in initData and onActivityResult.
     */
    private static final String IMAGE_FILE_AVATAR = "temp_avatar.jpg";

    private static final String IMAGE_FILE_CROP = "temp_crop_avatar.jpg";

    /**
     * A FileProvider content URI that the camera writes into; after a camera result it is also the
     * input passed to cropping.
     */
    private Uri mAvatarUrl;

    /**
     * A plain file URI that the crop activity writes to; onActivityResult rebuilds the same path
     * to upload it.
     */
    private Uri mCropUrl;

    public SimpleDraweeView mAvatar; // 用户的头像

    public TextView mUserNickName; // 用户的信息和昵称

    public TextView mAccount;

    public TextView mServerName; // 服务器信息和服务器名称

    public TextView mSpaceUseText;

    public ProgressBar mSpaceUsePb;

    public TextView mSpaceUseTips;

    public Switch mWorkMode; // 工作模式的切换按钮

    public TextView mWorkModeText;

    public LinearLayout mNetModeLayout; // 联网模式布局

    public Switch mNetMode; // 联网模式状态

    public LinearLayout mWifiModeLayout; // WIFI模式布局

    public Switch mWifiMode; // WIFI模式

    public Switch mIdentifyMode; // 边界识别模式

    public LinearLayout mStorageLayout; // 本地存储布局

    public TextView mStorageText;

    public TextView mVersionText;

    public LinearLayout mLogoutLayout; // 退出登陆布局

    public Button secret; // 隐私协议

    public Button agreement; // 用户协议

    public int mCanUseNet = 0;

    public boolean mIsIdentifyOn = false;

    /**
     * Static, so every instance and other classes see one value; initUI reloads it from the
     * application and the work-mode switch updates it.
     */
    public static boolean mIsNetWorkMode = false;

    /**
     * Static with a default of true, which is the fallback when the preference has never been
     * stored; share writes whatever value it holds at call time.
     */
    public static boolean mIsWifiMode = true;



    /**
     * Extra keys used in onClick when opening storage management.
     */
    public static final String CACHE_SIZE_INTENT = "cache_size";

    public static final String STORAGE_INTENT = "total_storage_size";

    /**
     * Extra keys used in onClick when opening password editing.
     */
    public static final String USER_Account = "useraccunt";

    public static final String USER_OLDPW = "userpassword";


    /**
     * Fetched as a singleton in initData; refreshUIByWorkMode asks it for the space figures.
     */
    public ResourceSizeRepository resourceSizeRepository;

    /**
     * Rebuilt on every avatar download against the current server URL.
     */
    private NewResourceService mNewResourceService;

    public static final String IS_NET_WORKMODE = "mIsNetWorkMode";

    /**
     * SpUtil key under which the boundary-identify switch state is persisted and read back.
     */
    public static final String IS_IDENTIFY_ON = "mIsIdentifyOn";

    /**
     * It stores the static mIsWifiMode under "wifiworking" in the "FlutterSharedPreferences" file
     * and then returns that file; initUI reads the stored value back before anything writes it.
     * The context argument is ignored because the application instance supplies the file; mode 0
     * is MODE_PRIVATE.
     */
    public static SharedPreferences share(Context context)
    {

        SharedPreferences pref;
        pref = WebLibApplication.getMyApplication().getSharedPreferences("FlutterSharedPreferences", 0);
        SharedPreferences.Editor editor= pref.edit();
        editor.putBoolean("wifiworking", mIsWifiMode);
        Log.d(TAG, String.valueOf(mIsWifiMode));
        editor.commit();
        editor.apply();
        return pref;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Order matters: initUI reads the view fields set by initView and the model built by
        // initData.
        initView(view);
        initData();
        initUI();

        return view;
    }

    /**
     * Because the listeners are registered here, the setChecked calls in initUI run
     * onCheckedChanged whenever they change a switch's state.
     */
    private void initView(View view) {
        mAvatar = view.findViewById(R.id.user_avatar);
        mAvatar.setOnClickListener(this);
        mUserNickName = view.findViewById(R.id.user_nickname);
        mAccount = view.findViewById(R.id.user_account);
        mUserMore = view.findViewById(R.id.user_more);
        editLayoutl = view.findViewById(R.id.modifypassword_layout);
        mUserMore.setOnClickListener(this);
        editLayoutl.setOnClickListener(this);

        mServerName = view.findViewById(R.id.server_name);
        mSpaceUseText = view.findViewById(R.id.space_use_text);
        mSpaceUsePb = view.findViewById(R.id.space_use_bar);
        mSpaceUseTips = view.findViewById(R.id.space_use_tips);
        mWorkMode = view.findViewById(R.id.work_mode_switch);
        mWorkMode.setOnCheckedChangeListener(this);
        mWorkModeText = view.findViewById(R.id.work_mode_text);
        // 隐藏联网模式布局
        mNetModeLayout = view.findViewById(R.id.net_mode_layout);
        // With the layout hidden, the net-mode switch can't be toggled, and its case in
        // onCheckedChanged does nothing anyway.
        mNetModeLayout.setVisibility(View.GONE);
        mNetMode = view.findViewById(R.id.net_mode_switch);
        mNetMode.setOnCheckedChangeListener(this);
        mWifiModeLayout = view.findViewById(R.id.wifi_mode_layout);
        mWifiMode = view.findViewById(R.id.wifi_mode_switch);
        mWifiMode.setOnCheckedChangeListener(this);
        mIdentifyMode = view.findViewById(R.id.identify_mode_switch);
        mIdentifyMode.setOnCheckedChangeListener(this);
        mStorageLayout = view.findViewById(R.id.storage_layout);
        mStorageLayout.setOnClickListener(this);
        mStorageText = view.findViewById(R.id.storage_text);
        mVersionText = view.findViewById(R.id.version_text);
        mLogoutLayout = view.findViewById(R.id.logout_layout);
        mLogoutLayout.setOnClickListener(this);
        secret = view.findViewById(R.id.secret);
        secret.setOnClickListener(this);
        agreement = view.findViewById(R.id.service_agreement);
        agreement.setOnClickListener(this);
    }

    private void initData() {
        // The server URL is the prefix for avatar addresses built here and in
        // changeAvatarByRetUri.
        mServerUrl=WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        resourceSizeRepository = ResourceSizeRepository.getINSTANCE();

        mLoginUser = MyUtil.getInstance().getLoginUser();

        // 以下为设置数据数据容器
        if (dataModel == null) { // 防止二次进入设置界面而再次创建对象
            dataModel = new SettingsModel();

            dataModel.setUser_nickname(mLoginUser.getName());
            // When the stored picture name is empty the address equals mServerUrl, which initUI
            // takes to mean no custom avatar.
            dataModel.setAvatar_url(mServerUrl + mLoginUser.getProfilePicName());
            dataModel.setUser_account(mLoginUser.getAccount());
            // Looks the server name up in the local database by the user's server id.
            dataModel.setServer_name(getServerNameById(mLoginUser.getServerId()));
            dataModel.setGroup_id(mLoginUser.getPersonGroupId());
        }
        // Recomputed on each entry from the model, e.g. cache 2048 plus download 1024 gives 3072,
        // which initUI shows as SizeFormat(3).
        Long localuse = dataModel.getCache_size() + dataModel.getDownload_size();
        dataModel.setLocal_use(localuse);

        // 预先初始化头像存储Uri和剪切后的Uri以便于点击拍照时进行初始化
        mAvatarUrl = FileProvider
                .getUriForFile(getContext(),
                        getContext().getPackageName() + ".fileprovider",
                        new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath(), IMAGE_FILE_AVATAR));
        // Unlike mAvatarUrl this is a file URI rather than a FileProvider URI, and it is handed to
        // the crop activity as its output target.
        mCropUrl = Uri.fromFile(new File(Environment.
                getExternalStorageDirectory().getAbsolutePath(), IMAGE_FILE_CROP));
    }

    private void initUI() {
        mUserNickName.setText(dataModel.getUser_nickname());
        mAccount.setText(dataModel.getUser_account());
        mServerName.setText(dataModel.getServer_name());
        Log.d(TAG,dataModel.getAvatar_url());
        Log.d(TAG,mServerUrl);
        // Equality with the bare server URL means no picture name was appended, so a bundled
        // resource is shown instead of loading from the server.
        if (dataModel.getAvatar_url().equals(mServerUrl)) {
            mAvatar.setImageURI("res:///2131165626");
        } else {
            Log.d(TAG, "设置用户头像");
            // systemVersion selects the download path: 5 and above fetch the image through
            // NewResourceService with the login token, lower versions let the drawee load the
            // address directly.
            if (LoginActivity.systemVersion>=5) {
                mNewResourceService = RetrofitUtils.createService(NewResourceService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
                Call<ResponseBody> call = mNewResourceService.getImage(weiServicePressenter.token, dataModel.getAvatar_url());

                Log.d(TAG, call.request().toString());
                // The request runs asynchronously; Retrofit on Android delivers these callbacks on
                // the main thread, so the views can be touched directly.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.body() != null) {
                            try {
                                // bytes() reads the whole body into memory before decoding.
                                byte[] photo = response.body().bytes();
                                Log.d("SettingsFragment", String.valueOf(photo.length));
                                Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                                // decodeByteArray returns null for data that isn't a decodable
                                // image; returning leaves the avatar view unchanged.
                                if (bitmap == null) {
                                    Log.d(TAG,"DFDDSDDS");
                                    return;
                                }
                                // insertImage stores the bitmap in the media store and returns its
                                // content URI as a string, which the drawee then displays; each
                                // successful load adds another image there.
                                Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, null, null));
                                mAvatar.setImageURI(imageUri);


                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d(TAG, "返回的结果为空!");
                        }


                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ToastUtil.show(getContext(), "something is wrong");
                    }
                });
            } else {
                Log.d(TAG, "显示头像"+ dataModel.getAvatar_url());
                // replace changes every occurrence of "https" in the address, not only the scheme.
                if (dataModel.getAvatar_url().contains("https")) {
                    mAvatar.setImageURI(dataModel.getAvatar_url().replace("https", "http"));
                } else {
                    mAvatar.setImageURI(dataModel.getAvatar_url());
                }
            }
        }




        // The application holds the work mode; it is copied into the static flag and into
        // ResourceHomeFragment.open so both screens agree.
        mIsNetWorkMode = WebLibApplication.getMyApplication().getNetworking();
        if (mIsNetWorkMode) {
            ResourceHomeFragment.open=true;
        } else {
            ResourceHomeFragment.open=false;
        }
        mWorkMode.setChecked(mIsNetWorkMode);
        // Reads the value share stores, falling back to the current static value (true unless
        // changed) when nothing has been saved.
        mIsWifiMode = WebLibApplication.getMyApplication().getSharedPreferences("FlutterSharedPreferences", 0).getBoolean("wifiworking", mIsWifiMode);
        mWifiMode.setChecked(mIsWifiMode);
        refreshUIByWorkMode();

        mIsIdentifyOn = SpUtil.getInstance().getBooleanValue(IS_IDENTIFY_ON);
        mIdentifyMode.setChecked(mIsIdentifyOn);
        // local_use is divided by 1024 with integer division before formatting, so 3072 becomes 3
        // and anything under 1024 becomes 0.
        mStorageText.setText(StringUtil.
                SizeFormat(dataModel.getLocal_use()/1024));
        mVersionText.setText(dataModel.getVersion());
    }

    /**
     * Request codes chain the steps: album or camera leads to crop, and crop leads to upload. A
     * cancelled step, or an album result with no data, ends the flow here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_ALBUM_REQUEST: // 来自相册
                if (data == null || data.getData() == null) {
                    return;
                }
                // The album result carries the picked image URI in data, which becomes the crop
                // input.
                cropRawPhoto(data.getData()); // 裁剪图片
                break;
            case CODE_CAMERA_REQUEST: // 来自相机
                // The camera wrote to mAvatarUrl through EXTRA_OUTPUT, so that stored URI is
                // cropped rather than anything in data.
                cropRawPhoto(mAvatarUrl);
                break;
            case CODE_CROP_RESULT: // 剪切完成，结果返回
                // Same path as mCropUrl, where the crop activity was told to write its output.
                File file = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath(), IMAGE_FILE_CROP);
                ProfilePicRepository.getINSTANCE().uploadAvatarData(file)
                        .subscribe(new UploadAvatarObserver(new WeakReference<>(this)));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_layout:
                requestLogout();
                break;
            case R.id.storage_layout:
                Intent intent = new Intent(getContext(), StorageManageActivity.class);
                // Passes the already formatted storage text as shown on screen, plus the raw cache
                // size from the model.
                intent.putExtra(STORAGE_INTENT, mStorageText.getText().toString());
                intent.putExtra(CACHE_SIZE_INTENT, dataModel.getCache_size());
                startActivity(intent);
                break;
            // The avatar and the arrow next to it fall through to the same avatar-change dialog.
            case R.id.user_avatar:
            case R.id.user_more:
                changeAvatar();
                break;
            case R.id.secret:
                WebsiteActivity.activityStart(getContext(), "http://library.example/pages/c/service.html");
                break;
            case R.id.service_agreement:
                WebsiteActivity.activityStart(getContext(), "http://library.example/pages/c/legal.html");
                break;
            case R.id.modifypassword_layout:
                Intent intent1 = new Intent(getContext(), EditPasswordActivity.class);
                // The account and the stored password go to the editor under the USER_Account and
                // USER_OLDPW keys.
                intent1.putExtra(USER_Account, mLoginUser.getAccount());
                intent1.putExtra(USER_OLDPW,mLoginUser.getPassword());
                startActivity(intent1);
            // The password case has no break and falls into default, which only breaks.
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.work_mode_switch: // 工作模式发生变更

                // Writes the new mode to both the static field and the application, then mirrors
                // it into ResourceHomeFragment.open as initUI does.
                mIsNetWorkMode = isChecked;
                WebLibApplication.getMyApplication().setNetworking(mIsNetWorkMode);
                if (mIsNetWorkMode) {
                    ResourceHomeFragment.open=true;
                } else {
                    ResourceHomeFragment.open=false;
                }
                refreshUIByWorkMode();
                break;
            case R.id.wifi_mode_switch:
                mIsWifiMode=isChecked;
                // share persists the just-updated static flag; the context argument is not used by
                // it.
                SettingsFragment.share(getContext());
                break;
            case R.id.net_mode_switch: // 联网模式发生变更，WIFI
                break;
            case R.id.identify_mode_switch: // 边界识别发生变更
                mIsIdentifyOn = isChecked;
                // Persisted under IS_IDENTIFY_ON so initUI restores the switch on the next entry.
                SpUtil.getInstance().setBooleanValue(IS_IDENTIFY_ON, mIsIdentifyOn);
                break;
        }

    }

    private void refreshUIByWorkMode() {
        // 联网模式下拉取空间使用情况
        if (mIsNetWorkMode) {
                // A loading tip is shown until the repository calls back with either outcome.
                mSpaceUseTips.setText(R.string.pulling);
                // Space usage is requested for the user's group id stored in the model.
                resourceSizeRepository.getData(dataModel.getGroup_id(), new ResourceSizeData.GetDataCallback() {
                    @Override
                    public void onLoaded(GetResourceSizeResponse response) {
                        // Success swaps the tip for the text and progress bar.
                        mSpaceUseTips.setVisibility(View.GONE);
                        mSpaceUseText.setVisibility(View.VISIBLE);
                        mSpaceUsePb.setVisibility(View.VISIBLE);
                        long hasUse = response.getResourcesSize();
                        long totalSpace = response.getTotalSize();
                        mSpaceUseText.setText(computeSpaceUseText(hasUse, totalSpace));
                        initSpaceUsePb(hasUse, totalSpace);
                        // The online label is set only on success; a failure leaves the work-mode
                        // text unchanged.
                        mWorkModeText.setText(R.string.online);
                    }

                    @Override
                    public void onFailed(String message) {
                        // Failure hides the figures and shows a fixed failure message in the tip.
                        mSpaceUseText.setVisibility(View.GONE);
                        mSpaceUsePb.setVisibility(View.GONE);
                        mSpaceUseTips.setVisibility(View.VISIBLE);
                        mSpaceUseTips.setText("数据拉取失败");
                    }
                });
                }
        else { // 离线模式下不显示空间数据
            // Offline mode makes no request and shows the offline tip and label.
            mSpaceUseText.setVisibility(View.GONE);
            mSpaceUsePb.setVisibility(View.GONE);
            mSpaceUseTips.setVisibility(View.VISIBLE);
            mSpaceUseTips.setText(R.string.offline_tips);
            mWorkModeText.setText(R.string.offline);
        }
    }

    /**
     * 请求退出登陆
     */
    private void requestLogout() {
        // The confirmation title names the server taken from the model.
        String mTitle = "确认从" + dataModel.getServer_name() + "登出？";

        ConfirmOrCancelDialog.Builder builder = new ConfirmOrCancelDialog.Builder(getContext(), mTitle);
        // On confirm: cancel all notifications, clear WebView cookies, dismiss, then hand over to
        // LoginActivity's logout entry.
        builder.setConfirmListener((dialog, which) -> {
            // 清除悬浮通知
            NotificationManager notificationManager =
                    (NotificationManager) getContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            // 清除Cookie
            CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.removeAllCookie();
            dialog.dismiss();
            LoginActivity.activityStartByLogout(getContext());
        });
        builder.create().show();
    }

    /** 修改用户头像，弹出弹框的对话框来进行选择 */
    private void changeAvatar() {
        String mTitle = "修改头像";
        ChangeAvatarDialog.Builder builder = new ChangeAvatarDialog.Builder(getContext(), mTitle);
        builder.setAlbumListener((dialog, which) -> {
            // ACTION_PICK with an image type lets the user choose a picture, whose URI comes back
            // in the result data.
            Intent albumIntent = new Intent(Intent.ACTION_PICK); // 选择相册
            albumIntent.setType("image/*");
            startActivityForResult(albumIntent, CODE_ALBUM_REQUEST);
            dialog.dismiss();
        });
        builder.setCameraListener((dialog, which) -> {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save the full image to mAvatarUrl, which is why the
            // camera result case ignores data.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mAvatarUrl);
            // Without camera permission it only requests it and closes the dialog; nothing here
            // resumes the capture, so the user has to choose the camera again after granting.
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},1);
                dialog.dismiss();
                return;
            }
            startActivityForResult(cameraIntent, CODE_CAMERA_REQUEST);
            dialog.dismiss();
        });
        builder.create().show();
    }

    /** 对拍摄或图片选择的结果进行裁剪 */
    public void cropRawPhoto(Uri uri) {
        // A null URI shows a toast and stops before any crop activity is started.
        if (uri == null) {
            ToastUtil.show(getContext(), "图片路径出现问题，请检查后再试。");
            return;
        }
        // Relies on an activity answering this crop action; startActivityForResult is not guarded
        // if none exists.
        Intent intent = new Intent("com.android.camera.action.CROP"); // 调用Android系统自带的一个图片剪裁页面
        // 设置剪切原图地址
        intent.setDataAndType(uri, "image/*");
        // 设置图片的宽高比例
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1); // 画面宽高比为1:1 正方形
        // Output is 320 by 320 pixels, matching the 1:1 ratio set above.
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320); // 设置輸出图片宽高
        // Besides return-data, EXTRA_OUTPUT points at mCropUrl, and the crop result case reads
        // only that file.
        intent.putExtra("return-data", true);
        // The crop activity needs these grants to read a FileProvider URI such as mAvatarUrl and
        // write its output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 临时赋予目标应用读写Uri权利
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUrl); // 设置输出裁剪图片的输出Uri
        startActivityForResult(intent, CODE_CROP_RESULT); // 返回裁剪结果
    }

    /**
     * 根据上传后返回的地址修改用户头像，并更新数据库中的用户和联系人头像
     * @param uri 地址资源
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void changeAvatarByRetUri(String uri) {
        // Same version branching as initUI, but here the argument is the bare picture name
        // returned by the upload.
        if (LoginActivity.systemVersion>=5) {
            mNewResourceService = RetrofitUtils.createService(NewResourceService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
            Call<ResponseBody> call = mNewResourceService.getImage(weiServicePressenter.token, uri);

            Log.d(TAG, call.request().toString());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.body() != null) {
                        try {
                            byte[] photo = response.body().bytes();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            // Displays the downloaded image through a media store URI, as initUI
                            // does.
                            Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, null, null));
                            mAvatar.setImageURI(imageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "返回的结果为空!");
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ToastUtil.show(getContext(), "something is wrong");
                }
            });
        } else {
            // Older servers serve the picture at the server URL plus the returned name.
            mAvatar.setImageURI(mServerUrl + uri);
        }
        // The model keeps the full address in both branches, so a later initUI on re-entry builds
        // the avatar from it.
        dataModel.setAvatar_url(mServerUrl + uri);
        // 更新全局数据库内的用户头像
        DaoSession daoSession = WebLibApplication
                .getMyApplication().getDaoSession();
        QueryBuilder<User> queryBuilder = daoSession.getUserDao()
                .queryBuilder();
        // Users are matched by account and server id together, since the same account can exist on
        // several servers.
        queryBuilder.where(UserDao.Properties.Account.eq(mLoginUser.getAccount()));
        queryBuilder.where(UserDao.Properties.ServerId.eq(mLoginUser.getServerId()));
        List<User> accounts = queryBuilder.list(); // 这里最多也就一个结果
        // Only the first match is updated; an empty result updates nothing.
        if (accounts.size() >= 1) {
            User acc = accounts.get(0);
            // The bare name is stored, matching initData, which prefixes the server URL when
            // building the avatar address.
            acc.setProfilePicName(uri);
            daoSession.getUserDao().update(acc);
        }
        // 更新当前服务器下联系人的头像
        ServerInfo curServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
        // Contacts on the current server that belong to this account get the new portrait name.
        ContactRepository.getInstance(ContactRemoteRepository.getInstance(),
                ContactDatabaseRepository.getInstance()).updateContactPortrait(mLoginUser.getAccount(),
                uri, curServerInfo);

        // The toast appears as soon as the database work is queued; the image download started
        // above may still be in progress.
        ToastUtil.show(getContext(), "头像修改成功");
    }
    /**
     * Zero usage gets a fixed "0B" string; otherwise both figures go through SizeFormat.
     */
    private String computeSpaceUseText(long hasUse, long totalSpace) {
        return (hasUse != 0) ?
                "已用空间" + StringUtil.SizeFormat(hasUse) + "，总空间" + StringUtil.SizeFormat(totalSpace) :
                "已用空间0B，总空间" + StringUtil.SizeFormat(totalSpace);
    }

    /**
     * The server's KB figures serve directly as max and progress, so 300 used of 1000 fills 30
     * percent of the bar.
     * The bar is made visible even if it was hidden.
     */
    private void initSpaceUsePb(long hasUse, long totalSpace) {
        if (mSpaceUsePb.getVisibility() == View.GONE) { mSpaceUsePb.setVisibility(View.VISIBLE); }
        mSpaceUsePb.setMax((int) totalSpace);
        mSpaceUsePb.setProgress((int) hasUse);
    }

    /**
     * 通过服务器Id从数据库中获取服务器名称
     * @param serverId 服务器Id
     * @return 服务器名
     */
    public String getServerNameById(int serverId) {
        // Looks up ServerInfo rows whose _id equals serverId and returns the name of the first; no
        // match yields the fixed "unknown server" text.
        DaoSession daoSession = WebLibApplication
                .getMyApplication().getDaoSession();
        QueryBuilder<ServerInfo> qb1 = daoSession.getServerInfoDao().queryBuilder();
        qb1.where(ServerInfoDao.Properties._id.eq(serverId));
        List<ServerInfo> serverInfos = qb1.list();
        if (serverInfos.size() != 0) {
            return serverInfos.get(0).getServerName();
        } else {
            return "unknown server";
        }
    }


}
