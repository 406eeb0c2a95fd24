/*
 * Runs the app's main screen: a ViewPager of tab fragments plus a bottom bar of tab layouts, kept
 * in step through onClick and the page-change listener. The page order depends on IS_IM_ENABLED,
 * giving five pages with IM and four without, so the share and settings indices shift by one.
 * initFragmentList, getStateByViewPagerPosition and the show methods must agree on that order.
 * onCreate starts the download and XMPP services, schedules a repeating alarm and registers a
 * receiver for XMPP broadcasts, and onDestroy undoes each of these. Received chat events go to
 * registered XMPPMessageListeners, or are queued in unHandleMessages while none is registered.
 */
package com.lorbero.weblib.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbero.weblib.R;
import com.lorbero.weblib.contact.ContactFragment;
import com.lorbero.weblib.data.global.source.GlobalDataRepository;
import com.lorbero.weblib.data.global.source.GlobalRemoteDataRepository;
import com.lorbero.weblib.im.contact.IMContactFragment;
import com.lorbero.weblib.im.contact.IMContactPresenter;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.resource.home.ResourceHomePresenter;
import com.lorbero.weblib.resourceshare.ResourceShareFragment;
import com.lorbero.weblib.service.download.DownloadService;
import com.lorbero.weblib.service.getNewReceiveCount.AlarmReceiver;
import com.lorbero.weblib.service.xmpp.XMPPService;
import com.lorbero.weblib.settings.SettingsFragment;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.TimeUtil;
import com.lorbero.weblib.widget.adapter.DefaultFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read in onCreate and throughout the tab mapping, so the page indices stay consistent only if
     * it keeps the value it had when the fragment list was built.
     */
    public static boolean IS_IM_ENABLED = true;

    /**
     * Values of the "MsgType" extra; onNewIntent reacts only to TO_RECEIVE_AND_REFRESH, and
     * setBadgeNum sends SET_BADGE_NUM.
     */
    public static final int TO_RECEIVE_AND_REFRESH = 1;
    public static final int SET_BADGE_NUM = 2;

    /**
     * Bottom-bar identifiers, not page positions: with IM disabled, STATE_SHARE (3) sits at page
     * 2.
     */
    private static final int STATE_RESOURCE = 0;
    private static final int STATE_CONTACT = 1;
    private static final int STATE_IM = 2;
    private static final int STATE_SHARE = 3;
    private static final int STATE_SETTING = 4;

    /**
     * Written by the receiver on each login-state broadcast, so fragments created later can read
     * the latest value; starts at 1, the same default the receiver uses.
     */
    public static int IM_LOGIN_STATE = 1;

    @BindView(R.id.resourcemanage)
    LinearLayout llResourceManage;
    @BindView(R.id.Contacts)
    LinearLayout llContacts;
    @BindView(R.id.IM)
    LinearLayout llIM;
    @BindView(R.id.shareresource)
    LinearLayout llShareresource;
    @BindView(R.id.tabsetting)
    LinearLayout llSetting;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;

    /**
     * Its index order is the ViewPager page order, filled once by initFragmentList.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    private DefaultFragmentPagerAdapter mViewAdapter;

    /**
     * Kept so onDestroy can cancel the exact alarm scheduled in onCreate.
     */
    private PendingIntent newReceiveAlarm;

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The IM tab button is hidden whatever IS_IM_ENABLED says; when the IM page exists it is
        // still reachable by swiping.
        llIM.setVisibility(View.GONE);
        // The list must be filled before the adapter is built from it, and the adapter must exist
        // before initViewPager hands it to the pager.
        initFragmentList();
        mViewAdapter = new DefaultFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        initView();
        initViewPager();
        startService(new Intent(this, DownloadService.class));
        if(IS_IM_ENABLED) {
            startService(new Intent(this, XMPPService.class));
        }
        // AlarmReceiver asks for the count of new shares received and posts the notice
        newReceiveAlarm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, newReceiveAlarm);
        // Created lazily, and registered below with no handler, so onReceive runs on the main
        // thread alongside the UI code that touches the listener lists.
        if(messageReceiver == null){
            messageReceiver = new MessageReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xmpp_broadcast");
        // Only senders holding XMPPService.XMPP_BROADCAST_PERMISSION reach this receiver; the
        // priority matters only for ordered broadcasts.
        intentFilter.setPriority(100);
        registerReceiver(messageReceiver, intentFilter, XMPPService.XMPP_BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle data = intent.getExtras();
        if(null != data){
            // A missing extra yields 0, which, like SET_BADGE_NUM and any other value, leaves the
            // current page as it is.
            int msgType = data.getInt("MsgType", 0);
            if(msgType == TO_RECEIVE_AND_REFRESH) {
                showShareResourceView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both services are stopped even if XMPPService was never started; stopService on a
        // service that isn't running does nothing.
        stopService(new Intent(this, DownloadService.class));
        stopService(new Intent(this, XMPPService.class));
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(newReceiveAlarm);
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each bar id maps to the matching show method; an unknown id falls through with no
        // effect.
        int id = v.getId();
        switch(id){
            case R.id.resourcemanage:
                showResourceManageView();
                break;
            case R.id.Contacts:
                showContactsView();
                break;
            case R.id.IM:
                showIMView();
                break;
            case R.id.shareresource:
                showShareResourceView();
                break;
            case R.id.tabsetting:
                showSettingView();
                break;
        }
    }

    /**
     * 初始化View
     */
    public void initView() {
        llResourceManage.setOnClickListener(this);
        llContacts.setOnClickListener(this);
        // With IM disabled the IM tab gets no listener, so showIMView, which assumes the IM page
        // at index 2, is never reached by a click.
        if(IS_IM_ENABLED) {
            llIM.setOnClickListener(this);
        }
        llShareresource.setOnClickListener(this);
        llSetting.setOnClickListener(this);
    }

    /**
     * Insertion order defines page indices: resources 0, contacts 1, IM 2 when enabled, then share
     * and settings. The presenters are not stored here; whatever link they form with their
     * fragments comes from their constructors.
     */
    private void initFragmentList(){
        ResourceHomeFragment resourceManage = new ResourceHomeFragment();
        Fragment contact = new ContactFragment();
        Fragment share = new ResourceShareFragment();
        Fragment setting = new SettingsFragment();

        mFragmentList.add(resourceManage);
        mFragmentList.add(contact);
        if(IS_IM_ENABLED) {
            IMContactFragment im = new IMContactFragment();
            mFragmentList.add(im);
            new IMContactPresenter(im);
        }
        mFragmentList.add(share);
        mFragmentList.add(setting);

        // The resource page's presenter gets the global repository, itself built on the remote
        // repository singleton.
        new ResourceHomePresenter(resourceManage,
                GlobalDataRepository.getInstance(GlobalRemoteDataRepository.getInstance()));

    }

    public void initViewPager() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Swiping reports a page position, which is turned into a bar state because
                // positions shift with IS_IM_ENABLED.
                updateBottomBar(getStateByViewPagerPosition(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mViewPager.setAdapter(mViewAdapter);
        // Called after setAdapter so page 0 is shown and its tab marked selected on startup.
        showResourceManageView();
    }

    /**
     * Example: position 2 gives STATE_IM when IM is enabled but STATE_SHARE when it isn't;
     * position 4 without IM matches no case and throws.
     */
    private int getStateByViewPagerPosition(int position) {
        if(IS_IM_ENABLED) {
            switch(position){
                case 0:
                    return STATE_RESOURCE;
                case 1:
                    return STATE_CONTACT;
                case 2:
                    return STATE_IM;
                case 3:
                    return STATE_SHARE;
                case 4:
                    return STATE_SETTING;
            }
        } else {
            switch(position){
                case 0:
                    return STATE_RESOURCE;
                case 1:
                    return STATE_CONTACT;
                case 2:
                    return STATE_SHARE;
                case 3:
                    return STATE_SETTING;
            }
        }
        throw new IllegalArgumentException("can not find state of bottom from position");
    }

    private void updateBottomBar(int state) {
        // Valid states run 0 to STATE_SETTING (4). Each tab is selected only when its state
        // matches, so exactly one shown tab ends up selected.
        if(state < 0 || state > STATE_SETTING)
            throw new IllegalArgumentException("unknown state");
        llResourceManage.setSelected(state == STATE_RESOURCE);
        llContacts.setSelected(state == STATE_CONTACT);
        if(IS_IM_ENABLED) {
            llIM.setSelected(state == STATE_IM);
        }
        llShareresource.setSelected(state == STATE_SHARE);
        llSetting.setSelected(state == STATE_SETTING);
    }

    private void showResourceManageView() {
        // Page changes jump without animation. The explicit updateBottomBar also covers a tap on
        // the current page, where no page-selected callback fires.
        mViewPager.setCurrentItem(0, false);
        updateBottomBar(STATE_RESOURCE);
    }
    private void showContactsView() {
        mViewPager.setCurrentItem(1, false);
        updateBottomBar(STATE_CONTACT);
    }
    private void showIMView() {
        mViewPager.setCurrentItem(2, false);
        updateBottomBar(STATE_IM);
    }
    private void showShareResourceView() {
        // Example: with IM enabled the share page is index 3, otherwise 2, because the IM page is
        // absent.
        if(IS_IM_ENABLED) {
            mViewPager.setCurrentItem(3, false);
        } else {
            mViewPager.setCurrentItem(2, false);
        }
        updateBottomBar(STATE_SHARE);
    }
    private void showSettingView() {
        // Settings is always the last page: index 4 with IM, 3 without.
        if(IS_IM_ENABLED) {
            mViewPager.setCurrentItem(4, false);
        } else {
            mViewPager.setCurrentItem(3, false);
        }
        updateBottomBar(STATE_SETTING);
    }

    public static void setBadgeNum(Context context, int num) {
        // Starts this activity from any Context and passes the badge count in "num", which
        // onNewIntent here does not read.
        Intent ii = new Intent(context, MainActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //以新的activity任务栈，来启动main所在的activity
        ii.putExtra("MsgType", SET_BADGE_NUM);
        ii.putExtra("num", num);
        context.startActivity(ii);
    }

    /**
     * 注册子Fragment触摸的监听types
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    /**
     * index is the pager's current page, letting a fragment ignore touches unless its own page is
     * showing.
     */
    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event, int index);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners are asked in registration order; the first one returning true consumes the
        // event and normal dispatch to the views is skipped.
        for (MyTouchListener listener : myTouchListeners) {
            if (listener.onTouchEvent(ev, mViewPager.getCurrentItem())) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 注册子Fragment消息接收的监听types
     */
    private MessageReceiver messageReceiver;

    /**
     * addNewMessage's last argument is 0 for a text message and 1 for a received file, as passed
     * by MessageReceiver.
     */
    public interface XMPPMessageListener {
        void addNewMessage(String userAccount, String username, long curTime, String msgStr, int type);
        void onLoginStateChange(int state);
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "type" extra picks the event: 0 login-state change, 1 text message, 2 incoming
            // file; a missing extra (-1) or any other value is ignored.
            int type = intent.getIntExtra("type", -1);
            Log.d(TAG, "onReceive: BroadcastReceiver收到消息" + String.valueOf(type));
            if(type == 0){
                String msg = intent.getStringExtra("msg");
                int login_type = intent.getIntExtra("login_type", 1);
                Log.d(TAG, "onReceive: 接收到了一条新消息：" + msg);
                IM_LOGIN_STATE = login_type;
                if (XMPPMessageListeners.size() > 0) {
                    for(XMPPMessageListener listener : XMPPMessageListeners){
                        listener.onLoginStateChange(login_type);
                    }
                }
            } else if(type == 1){
                String userAccount = intent.getStringExtra("userAccount");
                String username = intent.getStringExtra("userName");
                long curTimeTemp = intent.getLongExtra("CompareTime", TimeUtil.getCurTimestamp10());
                String msg = intent.getStringExtra("message");
                // Events with an empty account or body are dropped before any delivery or queuing.
                if(userAccount.isEmpty() || msg.isEmpty()) return;
                Log.d(TAG, "onReceive:  接收到了一条新消息：" + msg);
                // With listeners present the message goes straight to each of them and is not
                // queued; with none it is kept until a fragment collects it through
                // getUnHandleMessages.
                if (XMPPMessageListeners.size() > 0) {
                    Log.d(TAG, "onReceive: 直接发送消息");
                    for(XMPPMessageListener listener : XMPPMessageListeners){
                        listener.addNewMessage(userAccount, username, curTimeTemp, msg, 0);
                    }
                } else {
                    Log.d(TAG, "onReceive: 保存至未处理消息");
                    unHandleMessages.add(new IMChatItem("", "",
                            userAccount, msg, curTimeTemp, 0));
                }
            } else if(type == 2){
                String userAccount = intent.getStringExtra("userAccount");
                String username = intent.getStringExtra("userName");
                // Unlike text messages, a file's time is taken when the broadcast arrives, not
                // from an extra.
                long curTimeTemp = TimeUtil.getCurTimestamp10();
                String filename = intent.getStringExtra("fileName");
                long fileSize = intent.getLongExtra("fileSize", 0);
                // The file name and its formatted size are packed into one string with "##&&"
                // between them, e.g. "report.pdf##&&" followed by FileUtil.formatFileSize's text
                // for the byte count, so listeners must split on that separator.
                String msgStr = filename + "##&&" + FileUtil.formatFileSize(fileSize);
                if(userAccount.isEmpty() || filename.isEmpty()) return;
                Log.d(TAG, "onReceive:  接收到了一个新文件：" + filename);
                if (XMPPMessageListeners.size() > 0) {
                    Log.d(TAG, "onReceive: 直接发送消息");
                    for(XMPPMessageListener listener : XMPPMessageListeners){
                        listener.addNewMessage(userAccount, username, curTimeTemp, msgStr, 1);
                    }
                } else {
                    Log.d(TAG, "onReceive: 保存至未处理消息");
                    // The extra trailing 1 distinguishes a queued file from a queued text message,
                    // which uses the shorter constructor.
                    unHandleMessages.add(new IMChatItem("", "",
                            userAccount, msgStr, curTimeTemp, 0, 1));
                }
            }
        }
    }

    private ArrayList<XMPPMessageListener> XMPPMessageListeners = new ArrayList<>();

    public void registerMessageListener(XMPPMessageListener listener) {
        XMPPMessageListeners.add(listener);
    }

    public void unRegisterMessageListener(XMPPMessageListener listener) {
        XMPPMessageListeners.remove(listener);
    }

    /**
     * Filled only while no XMPPMessageListener is registered. getUnHandleMessages hands out this
     * same list instance, so clearUnHandleMessages also empties what earlier callers hold.
     */
    private ArrayList<IMChatItem> unHandleMessages = new ArrayList<>();

    public List<IMChatItem> getUnHandleMessages() {
        return unHandleMessages;
    }

    public void clearUnHandleMessages(){
        unHandleMessages.clear();
    }

}
