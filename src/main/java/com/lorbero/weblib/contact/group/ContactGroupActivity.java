/*
 * Shows a browser for a contact group tree, starting from a root group passed in the launching
 * Intent. activityStart stores the root id and name as extras, and onCreate reads them back.
 * onCreate then sets up the toolbar, places a ContactGroupFragment in the fragment container and
 * connects a ContactGroupPresenter to it, backed by the remote repository. When the application
 * reports no network, the fragment container is hidden and a 180 dp image is shown centered in a
 * second container instead.
 */
package com.lorbero.weblib.contact.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.utils.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class ContactGroupActivity extends AppCompatActivity {

    /**
     * Intent extra key for the root group id; activityStart writes it and onCreate reads it, so
     * both must use this same key.
     */
    private static final String DATA_ROOT_ID = "ROOT_ID";

    private static final String DATA_ROOT_NAME = "ROOT_NAME";

    private static final String TAG = "ContactGroupActivity";
    private SimpleDraweeView offline_view;
    private FrameLayout offlineContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_group);

        // Either extra is null if the activity is started without activityStart; rootId goes only
        // to the presenter and rootName only to the fragment.
        String rootId = getIntent().getStringExtra(DATA_ROOT_ID);
        String rootName = getIntent().getStringExtra(DATA_ROOT_NAME);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ContactGroupFragment fragment = ContactGroupFragment.newInstance(rootName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, fragment);
        fragmentTransaction.commit();

        // The presenter is not stored here; its constructor calls fragment.setPresenter, so the
        // fragment keeps the reference. Because commit is asynchronous, this runs before the
        // fragment's onResume calls start.
        new ContactGroupPresenter(fragment, ContactRemoteRepository.getInstance(), rootId);
        offlineContainer = findViewById(R.id.aaa);
        FrameLayout fm = findViewById(R.id.fragment);
        // Without a network connection, hide the list and show the offline image instead
        if(!WebLibApplication.getMyApplication().getNetworking()){
            offline_view = new SimpleDraweeView(getBaseContext());
            offline_view.setImageURI("res:///2131165324");
            // Both sides are 180 dp, converted to pixels for the current screen density.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.convertDPToPixel(180),DensityUtil.convertDPToPixel(180));
            lp.gravity = Gravity.CENTER;
            fm.setVisibility(View.INVISIBLE);
            offlineContainer.setVisibility(View.VISIBLE);
            offlineContainer.addView(offline_view,lp);

        }
    }

    /**
     * Both values must be non-null; they travel as string extras under DATA_ROOT_ID and
     * DATA_ROOT_NAME.
     */
    public static void activityStart(Context context, @NonNull String rootId, @NonNull String rootName) {
        Intent intent = new Intent(context, ContactGroupActivity.class);
        intent.putExtra(DATA_ROOT_ID, rootId);
        intent.putExtra(DATA_ROOT_NAME, rootName);
        context.startActivity(intent);
    }
}
