/*
 * Hosts the group browsing screen. It reads a root id, a root name and the chosen contacts from
 * its intent. It places a SharingContactGroupFragment in the R.id.fragment container and
 * constructs a SharingContactGroupPresenter from that fragment, the remote repository, the root id
 * and the selection. activityStartForResult builds that intent from a calling fragment. The
 * fragment's finish later returns the updated list with RESULT_CODE_ADDED_LIST.
 */
package com.lorbero.weblib.resourcesharing.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.contact.Contact;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;

import java.util.ArrayList;

public class SharingContactGroupActivity extends AppCompatActivity {
    /**
     * activityStartForResult writes these three extra keys and onCreate reads them, so both must
     * keep the same names.
     */
    private static final String DATA_ROOT_ID = "ROOT_ID";
    private static final String DATA_ROOT_NAME = "ROOT_NAME";
    private static final String DATA_SELECTED_LIST = "SELECTED_LIST";

    /**
     * The result code that SharingContactGroupFragment.finish sets when it returns the
     * "added_list" extra.
     */
    public static final int RESULT_CODE_ADDED_LIST = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);
        String rootId = getIntent().getStringExtra(DATA_ROOT_ID);
        String rootName = getIntent().getStringExtra(DATA_ROOT_NAME);
        ArrayList<Contact> mNewReceiverList = getIntent().getParcelableArrayListExtra(DATA_SELECTED_LIST);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharingContactGroupFragment fragment = SharingContactGroupFragment.newInstance(rootName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
        // The presenter is not kept in any field of this activity.
        new SharingContactGroupPresenter(fragment, ContactRemoteRepository.getInstance(), rootId,
                mNewReceiverList);
    }

    public static void activityStartForResult(Fragment fragment,
                                              @NonNull String rootId,
                                              @NonNull String rootName,
                                              ArrayList<Contact> mSelectedList) {
        Intent intent = new Intent(fragment.getContext(), SharingContactGroupActivity.class);
        intent.putExtra(DATA_ROOT_ID, rootId);
        intent.putExtra(DATA_ROOT_NAME, rootName);
        intent.putExtra(DATA_SELECTED_LIST, mSelectedList);
        // Request code 110 is used, and the result is delivered to the given fragment rather than
        // to its activity.
        fragment.startActivityForResult(intent, 110);
    }
}
