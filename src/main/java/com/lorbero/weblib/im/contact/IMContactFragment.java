/*
 * Shows the IM contact list in a RecyclerView and passes user actions and XMPP events to the
 * IMContactContract.Presenter it receives through setPresenter. The fragment binds XMPPService in
 * onCreate and unbinds it in onDestroy, handing the binder to the presenter when the connection
 * arrives. Between onResume and onPause it is registered with MainActivity as a message listener,
 * so new messages and login-state changes reach the adapter and presenter only while it is
 * resumed. A long press opens a popup menu that records the row position and account; a menu
 * choice goes to the presenter, which answers through updateContactAfterAction.
 */
package com.lorbero.weblib.im.contact;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.im.adapter.IMContactAdapter;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.im.model.IMContactItem;
import com.lorbero.weblib.im.model.IMPContactItem;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.service.xmpp.XMPPService;
import com.lorbero.weblib.utils.DensityUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.LazyLoadBaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Objects;

/**
 * Desc: IM联系人Fragment
 */

public class IMContactFragment extends LazyLoadBaseFragment implements IMContactContract.View, View.OnClickListener
{
    private static final String TAG = "IMContactFragment";
    /**
     * Action codes sent to updateContactState and echoed back to updateContactAfterAction, where
     * they pick how the adapter is notified.
     */
    static final int ACTION_HASREAD = 1;
    static final int ACTION_TOPPING = 2;
    static final int ACTION_DELETE = 3;
    
    private RecyclerView.LayoutManager mLinearLayoutManager;
    private IMContactAdapter mContactAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IMContactContract.Presenter mPresenter;
    private PopupWindow mPopupItemMenuWindow;
    /**
     * Row of the last long press; updateContactAfterAction reads it and resets it to 0 after each
     * action.
     */
    private int mSelectedPos = 0;
    /**
     * Stays 0 until the first onResume copies MainActivity.IM_LOGIN_STATE, so the adapter created
     * in initView starts with 0.
     */
    private int mIMLoginState;
    private FrameLayout ll;

    private MainActivity.XMPPMessageListener XMPPMessageListener;
    private SimpleDraweeView offline_view;
    /**
     * Account of the long-pressed row, or empty when the row's tag is not an IMPContactItem.
     */
    private String mSelectedAccount = "";
    private ServiceConnection mServiceConnection;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here and unbinding in onDestroy keeps the service connection for the fragment's
        // whole life, not only while it is visible.
        bindXMPPService();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_im_contact, container, false);

        initView(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIMLoginState = MainActivity.IM_LOGIN_STATE;
        if (mContactAdapter != null)
            mContactAdapter.setOfflineState(mIMLoginState);
        // Messages that arrived while this fragment was not listening are held by MainActivity;
        // they go to the presenter and are cleared only when a presenter exists, otherwise they
        // wait for the next resume.
        List<IMChatItem> unHandleMessages = ((MainActivity)Objects.requireNonNull(getActivity())).getUnHandleMessages();
        if (unHandleMessages != null && unHandleMessages.size() != 0 && mPresenter != null)
        {
            mPresenter.addNewMessage(unHandleMessages);
            ((MainActivity)getActivity()).clearUnHandleMessages();
        }
        // A new listener is made on every resume and removed in onPause, so no events are
        // delivered while paused.
        XMPPMessageListener = new MainActivity.XMPPMessageListener() {
            @Override
            public void onLoginStateChange(int login_stype) {
                if (mContactAdapter != null)
                    mContactAdapter.setOfflineState(login_stype);
            }

            @Override
            public void addNewMessage(String from, String msg_account, long managerType, String name, int type) {
                if (mPresenter != null)
                    mPresenter.addNewMessage(from,msg_account,managerType,name,type);
            }
        };
        ((MainActivity)getActivity()).registerMessageListener(XMPPMessageListener);
        // Reloads the local list on every resume, after the listener is registered.
        if (mPresenter != null)
            mPresenter.getLocalContactData();
    }

    @Override
    public void onPause() {
        if (XMPPMessageListener != null)
            ((MainActivity)Objects.requireNonNull(getActivity())).unRegisterMessageListener(XMPPMessageListener);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unbindXMPPService();
    }

    private void initView(View v)
    {
        mSwipeRefreshLayout = v.findViewById(R.id.IM_container);
        // Pull to refresh asks the presenter for online data; with no presenter the spinner is
        // stopped and a load-failure toast is shown.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (mPresenter != null)
            {
                mPresenter.getOnlineContactData();
            }
            else
            {
                mSwipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(getContext(),"数据加载失败，请尝试重启应用");
            }
        });

        mContactAdapter = new IMContactAdapter(getContext());
        mContactAdapter.setOfflineState(mIMLoginState);
        mContactAdapter.setOnClickListener(view -> {
            if (mPresenter != null)
            {
                mPresenter.openChatRoom((IMContactItem) view.getTag());
            }
        });
        mContactAdapter.setOnLongClickListener((pos, view) -> showItemMenu(pos, view));
        mContactAdapter.setOfflineClickListener(offlineClickView ->{ if (mPresenter != null) {mPresenter.loginToOpenFire();} });

        RecyclerView mRecyclerView = v.findViewById(R.id.IM_list);
        mLinearLayoutManager = new LinearLayoutManager(v.getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mContactAdapter);

        View view = LayoutInflater.from(v.getContext()).inflate(R.layout.popup_window_im_contact, null);
        view.findViewById(R.id.tv_set_read).setOnClickListener(this);
        view.findViewById(R.id.tv_set_topping).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        // Width is 150 dp and height wraps the content; the true argument makes the popup
        // focusable, so with the background set below a touch outside or the back key dismisses
        // it.
        mPopupItemMenuWindow = new PopupWindow(view, DensityUtil.convertDPToPixel(150),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupItemMenuWindow.setContentView(view);
        mPopupItemMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.black));
        // Alpha 100 of 255 gives a see-through black backdrop.
        backgroundDrawable.setAlpha(100);
        mPopupItemMenuWindow.setBackgroundDrawable(backgroundDrawable);

        ll = v.findViewById(R.id.aaa);
        // 无网络时显示离线图片
        if (!WebLibApplication.getMyApplication().getNetworking()){
            offline_view = new SimpleDraweeView(getContext());
            offline_view.setImageURI("res:///2131165324");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.convertDPToPixel(180),
                    DensityUtil.convertDPToPixel(180));
            params.gravity = Gravity.CENTER;
            mSwipeRefreshLayout.setVisibility(View.INVISIBLE);
            ll.setVisibility(View.VISIBLE);
            ll.addView(offline_view,  params);
        }


    }

    @Override
    protected void onFragmentFirstVisible()
    {
        // The presenter is started on the first-visible callback rather than at creation, and only
        // if one has been set by then.
        if (mPresenter != null)
        {
            mPresenter.start();
        }
    }

    @Override
    public void showContactList(List<IMContactItem> IMContacts)
    {
        // An empty list leaves the adapter's current data as it is; only a non-empty list replaces
        // it and redraws every row.
        if (IMContacts.size() == 0){
            WebLibApplication.getMyApplication().getNetworking();
        }else {
            mContactAdapter.updateData(IMContacts);
            mContactAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void updateContactAfterAction(List<IMContactItem> IMContacts, int act)
    {
        // The data is replaced before notifying; the act code then picks one changed row, a redraw
        // of the whole list, or one removed row at mSelectedPos.
        mContactAdapter.updateData(IMContacts);
        switch (act)
        {
            case ACTION_HASREAD:
                mContactAdapter.notifyItemChanged(mSelectedPos);
                break;
            case ACTION_TOPPING:
                mContactAdapter.notifyDataSetChanged();
                break;
            case ACTION_DELETE:
                mContactAdapter.notifyItemRemoved(mSelectedPos);
                break;
        }

        mSelectedPos = 0;
    }

    @Override
    public void setRefreshing(boolean refreshing)
    {
        mSwipeRefreshLayout.setRefreshing(refreshing);
        // Makes the host rebuild its options menu after the refresh state changes; this is skipped
        // when the fragment is detached.
        if (getActivity() != null)
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void goToChatRoom(IMContactItem item)
    {
        // Only IMPContactItem entries open a chat; other IMContactItem types are ignored.
        if (item instanceof IMPContactItem)
        {
            String account = ((IMPContactItem) item).getAccount();
            String name = ((IMPContactItem) item).getName();
            String portrait = ((IMPContactItem) item).getPortrait();
            //XMPP聊天室
            IMChatActivity.onActivityStart(getContext(), account, name, portrait, 1);
        }
    }

    @Override
    public void setPresenter(IMContactContract.Presenter presenter)
    {
        mPresenter = presenter;
    }

    public boolean showItemMenu(int pos, View v)
    {
        if (mPopupItemMenuWindow != null)
        {
            mSelectedPos = pos;
            // The account is taken from the row's tag when it is an IMPContactItem. Otherwise
            // it is cleared.
            if (v.getTag() instanceof IMPContactItem)
                mSelectedAccount = ((IMPContactItem)v.getTag()).getAccount();
            else
                mSelectedAccount = "";
            // Anchored to the pressed row, shifted 100 px left and up and aligned to its end edge;
            // returning true marks the long press as handled.
            mPopupItemMenuWindow.showAsDropDown(v, -100, -100, Gravity.END);
            return true;
        }

        // Reached only when the popup has not been built, that is before initView.
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Each menu entry sends its action code with the stored account and then closes the popup.
        switch (v.getId())
        {
            case R.id.tv_set_read:
                mPresenter.updateContactState(mSelectedAccount,ACTION_HASREAD);
                mPopupItemMenuWindow.dismiss();
                break;
            case R.id.tv_set_topping:
                mPresenter.updateContactState(mSelectedAccount,ACTION_TOPPING);
                mPopupItemMenuWindow.dismiss();
                break;
            case R.id.tv_delete:
                mPresenter.updateContactState(mSelectedAccount,ACTION_DELETE);
                mPopupItemMenuWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void bindXMPPService() {
        Log.d("XMPPService", "绑定后台服务XMPPService");
        mServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The binder is passed on only if a presenter is already set; it is not stored, so
                // a presenter set later does not receive it.
                if (mPresenter != null)
                {
                    mPresenter.setBinder((XMPPService.XMPPBinder) service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        Intent xmppIntent = new Intent(getContext(), XMPPService.class);
        getContext().bindService(xmppIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindXMPPService() {
        Log.d("XMPPService", "解绑后台服务XMPPService");
        // mServiceConnection is set in onCreate, so unbinding is skipped only if bindXMPPService
        // never ran.
        if (mServiceConnection != null) {
            getContext().unbindService(mServiceConnection);
        }
    }
}
