/*
 * Fragment that shows one Member's details and turns taps into calls on its presenter. The
 * presenter comes in through setPresenter, and each onResume calls start, which calls back
 * showContact. showContact fills the text views and picks the bottom bar buttons. It also sets two
 * flags that decide which options menu items appear and what button_custom1 does. The portrait and
 * name views belong to the host activity's layout, not this fragment's.
 */
package com.lorbero.weblib.contact.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resourcesharing.ResourceSharingActivity;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.facebook.drawee.view.SimpleDraweeView;

public class ContactDetailFragment extends Fragment implements ContactDetailContract.View {

    private ContactDetailContract.Presenter mPresenter;

    private SimpleDraweeView mPortraitImageView;

    private TextView mNameTextView;

    private TextView mUidTextView;

    private TextView mEmailTextView;

    private TextView mPhoneTextView;

    private TextView mOrganizationTextView;

    private TextView mDepartmentTextView;

    private TextView mPositionTextView;

    private BottomBar mBottomBar;

    /**
     * Set to true only in showContact and never set back to false. onCreateOptionsMenu and the
     * button_custom1 handler read them.
     */
    private boolean isHidePhoneCallMenu = false;
    private boolean isHideEmailMenu = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);

        mUidTextView = view.findViewById(R.id.uid_text_view);
        mEmailTextView = view.findViewById(R.id.email_text_view);
        mPhoneTextView = view.findViewById(R.id.phone_text_view);
        mOrganizationTextView = view.findViewById(R.id.organization_text_view);
        mDepartmentTextView = view.findViewById(R.id.department_text_view);
        mPositionTextView = view.findViewById(R.id.position_text_view);

        Button mShareResourceButton = view.findViewById(R.id.share_resource_button);
        // Unlike the bottom bar handler, this does not check mPresenter for null, so setPresenter
        // must run before the button can be tapped.
        mShareResourceButton.setOnClickListener(view1 -> mPresenter.openShare());

        mBottomBar = view.findViewById(R.id.bottom_bar);
        // button_custom5 gets the back icon and button_custom4 the home icon. showContact assigns
        // icons to button_custom1 and button_custom2 later.
        mBottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        mBottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        // button_custom5 finishes the host activity, button_custom4 opens MainActivity, and
        // button_custom2 asks for a phone call. button_custom1 sends either an email or a phone
        // call. Other ids are ignored.
        mBottomBar.setOnButtonClickListener(button -> {
            switch (button.getId()) {
                case R.id.button_custom5:
                    if (getActivity() != null)
                        getActivity().finish();
                    break;
                case R.id.button_custom2:
                    if (mPresenter != null)
                        mPresenter.sendPhoneCall();
                    break;
                case R.id.button_custom1:
                    // Without an email, this button is used for the phone call
                    if (mPresenter != null) {
                        // Example: a member with a mobile number but no email sets
                        // isHideEmailMenu. showContact then gives button_custom1 the phone icon,
                        // so this tap must call rather than email.
                        if (isHideEmailMenu) {
                            mPresenter.sendPhoneCall();
                        } else {
                            mPresenter.sendEmail();
                        }
                    }
                    break;
                case R.id.button_custom4:
                    startActivity(new Intent(getContext(), MainActivity.class));
                    break;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // These views live in the activity's layout, so they are looked up after the activity
            // exists. showContact checks both for null before using them.
            mPortraitImageView = getActivity().findViewById(R.id.contact_detail_portrait);
            mNameTextView = getActivity().findViewById(R.id.contact_detail_name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so showContact redraws the member each time the fragment comes
        // back to the foreground.
        mPresenter.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_contact_detail, menu);

        // Before showContact runs, both flags are false and both items show. invalidateOptionsMenu
        // in showContact makes this method run again with the updated flags.
        if (isHidePhoneCallMenu)
            menu.findItem(R.id.action_phone).setVisible(false);
        if (isHideEmailMenu)
            menu.findItem(R.id.action_email).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null)
                    getActivity().finish();
                return true;
            case R.id.action_phone:
                if (mPresenter != null)
                    mPresenter.sendPhoneCall();
                return true;
            case R.id.action_email:
                if (mPresenter != null)
                    mPresenter.sendEmail();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy clears the presenter's view reference. Setting mPresenter to null here makes the
        // null-checked handlers do nothing after this point.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    @Override
    public void setPresenter(ContactDetailContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showContact(Member member) {
        // The portrait path is joined directly to the current server's URL with no separator: URL
        // S and portrait P give S+P. If the portrait is empty, the image is left as it is.
        if (mPortraitImageView != null && !StringUtil.isEmpty(member.getPortrait())) {
            ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
            mPortraitImageView.setImageURI(serverInfo.getServerURL() + member.getPortrait());
        }
        if (mNameTextView != null)
            mNameTextView.setText(member.getName());

        mUidTextView.setText(member.getAccount());
        mEmailTextView.setText(member.getEmail());
        // With no email, the email slot button_custom1 is hidden and the email menu item is marked
        // for hiding.
        if (StringUtil.isEmpty(member.getEmail())) {
            isHideEmailMenu = true;
            mBottomBar.hideButton(R.id.button_custom1);
        } else {
            mBottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_email_white);
        }
        mPhoneTextView.setText(member.getMobile());
        // Example: no email but a mobile number means button_custom1 is set to the phone icon and
        // button_custom2 is left untouched. With both present, email uses button_custom1 and phone
        // uses button_custom2.
        if (StringUtil.isEmpty(member.getMobile())) {
            isHidePhoneCallMenu = true;
            mBottomBar.hideButton(R.id.button_custom2);
        } else {
            if (isHideEmailMenu) {
                mBottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_phone_white);
            } else {
                mBottomBar.setCustomButton(R.id.button_custom2, R.drawable.ic_phone_white);
            }
        }
        mOrganizationTextView.setText(member.getCompany());
        mDepartmentTextView.setText(member.getDepartment());
        mPositionTextView.setText(member.getPosition());

        // Rebuilds the options menu so the hide flags just set take effect.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    @Override
    public void showPhoneCallView(String phone) {
        // ACTION_DIAL opens a dialer with the number filled in but does not place the call.
        // resolveActivity checks that some app can handle the intent; if none can, a toast is
        // shown and nothing starts.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (intent.resolveActivity(WebLibApplication.getMyApplication().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.show(getContext(), "请先安装通话应用");
        }
    }

    @Override
    public void showEmailView(String email) {
        // ACTION_SENDTO with a mailto URI matches only apps that handle that scheme. The chooser
        // lets the user pick one of them each time.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (intent.resolveActivity(WebLibApplication.getMyApplication().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "选择发送邮件的应用"));
        } else {
            ToastUtil.show(getContext(), "请先安装邮件应用");
        }
    }

    @Override
    public void showMissingContact() {
        ToastUtil.show(getContext(), "不存在的用户");
    }

    @Override
    public void showResourceSharing(String account) {
        Intent mIntent = new Intent(getContext(), ResourceSharingActivity.class);
        // Passes the value 2 under "type" and the member's account under "account".
        mIntent.putExtra("type",2);
        mIntent.putExtra("account",account);
        startActivity(mIntent);
    }

    @Override
    public void showChatRoom(String account, String accountName, String contactImagePath) {
        // Passes the account, display name, portrait path and the value 1 to IMChatActivity's
        // start helper.
        IMChatActivity.onActivityStart(getContext(), account, accountName, contactImagePath, 1);
    }
}
