/*
 * Hosts a screen where the user picks a place to save a resource, and returns that choice to the
 * caller as an activity result. Callers start it through one of the four static launchers. Each
 * launcher packs the root name, root id, toolbar title and a root type flag into the intent, and
 * the group launchers also add a group id. onCreate reads these extras back, shows the title in
 * the toolbar, puts a SelectSavePlaceFragment into the fragment container and builds a
 * SelectSavePlacePresenter around it with the remote repository.
 */
package com.lorbero.weblib.resource.selectsaveplace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.source.remote.ResourceRemoteRepository;

public class SelectSavePlaceActivity extends AppCompatActivity {

    /**
     * Keys of the result intent extras. SelectSavePlaceFragment.confirm writes them, so a caller
     * reads the chosen place back under these names.
     */
    public static final String RESULT_NAME = "NAME";
    public static final String RESULT_ID = "ID";
    public static final String RESULT_GROUP_ID = "GROUP_ID";

    /**
     * Extra keys shared by the launchers and onCreate. Renaming a key on one side only makes
     * onCreate fall back to its defaults.
     */
    private static final String TAG_ROOT_GROUP_ID = "TAG_ROOT_GROUP_ID";
    private static final String TAG_TITLE = "TAG_TITLE";
    private static final String TAG_ROOT_NAME = "TAG_ROOT_NAME";
    private static final String TAG_ROOT_ID = "TAG_ROOT_ID";
    private static final String TAG_ROOT_TYPE = "TAG_ROOT_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_save_place);
        String rootResourceName = getIntent().getStringExtra(TAG_ROOT_NAME);
        // Missing extras get defaults: root id 0, root type 0 (the category form) and group id -1.
        int rootId = getIntent().getIntExtra(TAG_ROOT_ID, 0);
        String title = getIntent().getStringExtra(TAG_TITLE);
        int rootType = getIntent().getIntExtra(TAG_ROOT_TYPE, 0);
        int rootGroupId = getIntent().getIntExtra(TAG_ROOT_GROUP_ID, -1);

        //初始化toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        //设置碎片界面
        SelectSavePlaceFragment fragment = SelectSavePlaceFragment.newInstance(rootResourceName);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment, fragment);
        // commit() only schedules the transaction, so the presenter below is built before the
        // fragment's view exists. The fragment first uses its presenter in onResume.
        fragmentTransaction.commit();

        // Type 0, written by the AtCategory launchers, takes the constructor without a type or
        // group id. Any other value except -1 passes both. For example, extras of type 1 and group
        // id 7 give the six-argument form with rootType 1 and rootGroupId 7.
        if(rootType == 0) {
            new SelectSavePlacePresenter(fragment, ResourceRemoteRepository.getInstance(), rootId, rootResourceName);
        } else if(rootType != -1){
            new SelectSavePlacePresenter(fragment, ResourceRemoteRepository.getInstance(), rootId, rootType,
                    rootGroupId, rootResourceName);
        } else {
            throw new IllegalArgumentException("illegal group id");
        }
    }

    /**
     * Writes root type 1 and the group id, so onCreate takes the six-argument presenter
     * constructor. The result comes back to this fragment's onActivityResult with requestCode.
     */
    public static void activityStartForResult(Fragment fragment, int requestCode, String rootResourceName,
                                              int rootId, String rootType, int rootGroupId, String title) {
        Intent intent = new Intent(fragment.getContext(), SelectSavePlaceActivity.class);
        intent.putExtra(TAG_ROOT_NAME, rootResourceName);
        intent.putExtra(TAG_ROOT_ID, rootId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_ROOT_TYPE, 1);
        intent.putExtra(TAG_ROOT_GROUP_ID, rootGroupId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Category form: writes root type 0 and no group id, so onCreate reads group id -1 and takes
     * the four-argument constructor.
     */
    public static void activityStartForResultAtCategory(Fragment fragment, int requestCode,String rootResourceName,
                                                        int rootId, String title) {
        Intent intent = new Intent(fragment.getContext(), SelectSavePlaceActivity.class);
        intent.putExtra(TAG_ROOT_NAME, rootResourceName);
        intent.putExtra(TAG_ROOT_ID, rootId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_ROOT_TYPE, 0);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as the fragment overload, but the result returns to the activity's
     * onActivityResult.
     */
    public static void activityStartForResult(Activity activity, int requestCode,String rootResourceName,
                                              int rootId, String rootType, int rootGroupId, String title) {
        Intent intent = new Intent(activity, SelectSavePlaceActivity.class);
        intent.putExtra(TAG_ROOT_NAME, rootResourceName);
        intent.putExtra(TAG_ROOT_ID, rootId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_ROOT_TYPE, 1);
        intent.putExtra(TAG_ROOT_GROUP_ID, rootGroupId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Activity-hosted form of the category launcher, writing root type 0 and no group id.
     */
    public static void activityStartForResultAtCategory(Activity activity, int requestCode,String rootResourceName,
                                                        int rootId, String title) {
        Intent intent = new Intent(activity, SelectSavePlaceActivity.class);
        intent.putExtra(TAG_ROOT_NAME, rootResourceName);
        intent.putExtra(TAG_ROOT_ID, rootId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_ROOT_TYPE, 0);
        activity.startActivityForResult(intent, requestCode);
    }
}
