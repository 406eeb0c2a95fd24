/*
 * Shows a resource tree in a single fragment. The title, root name, root id, root type and an
 * initial Node list are read from the intent that activityStartForResult builds with the same
 * keys. The resource list from the starting screen is handed to a presenter, together with a
 * ResourceModel built from local and remote repositories, so existing nodes can be shown.
 * activityStartForResult starts the screen for a result, so the caller receives its answer through
 * onActivityResult.
 */
package com.lorbero.weblib.resourcesharing.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.data.resource.source.ResourceLocalRepository;
import com.lorbero.weblib.data.resource.source.ResourceModel;
import com.lorbero.weblib.data.resource.source.ResourceRemoteRepository;

import java.util.ArrayList;

/**
 * 资源数据来源有两个位置
 * 1、从上一个界面获取，获取到之后可以直接显示现有的资源树中的资源
 * 2、向服务器请求，以更新目前显示的资源数据
 * <p>
 * 这个界面显示资源树
 */

public class ResourceActivity extends AppCompatActivity {
    public static final String TAG = "ResourceActivity";


    /**
     * Intent extra keys, shared by the starter method and onCreate so that both use the same
     * names.
     */
    private static final String TAG_TITLE = "TAG_TITLE";
    private static final String TAG_ROOT_NAME = "TAG_ROOT_NAME";
    private static final String TAG_ROOT_ID = "TAG_ROOT_ID";
    private static final String TAG_ROOT_TYPE = "TAG_ROOT_TYPE";
    private static final String TAG_RESOURCE = "TAG_RESOURCE";

    public static final int RESOURCE_RESULT_CODE = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_sharing_resource);
        //获取传过来的信息
        String title = getIntent().getStringExtra(TAG_TITLE);
        String rootName = getIntent().getStringExtra(TAG_ROOT_NAME);
        // Falls back to 0 when no root id was passed.
        int rootId = getIntent().getIntExtra(TAG_ROOT_ID, 0);
        String rootType = getIntent().getStringExtra(TAG_ROOT_TYPE);

        //获取资源数据
        ArrayList<Node> resource = getIntent().getParcelableArrayListExtra(TAG_RESOURCE);

        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        //设置显示的数据
        ResourceFragment rf = ResourceFragment.newInstance(rootName);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment occupies the container, including one restored after
        // recreation, so a fresh fragment is always shown.
        transaction.replace(R.id.fragment, rf);
        transaction.commit();

        //创建新的model
        ResourceModel resourceModel = ResourceModel.getInstance(
                ResourceLocalRepository.getInstance(),
                ResourceRemoteRepository.getInstance(this));
        // The presenter is not kept in a field here; it is only given the fragment, model and root
        // details.
        new ResourcePresenter(
                rf,
                resourceModel,
                resource,
                rootId,
                rootType,
                rootName);

    }

    /**
     * Writes every extra that onCreate reads, under the same keys; requestCode comes back to the
     * caller's onActivityResult.
     */
    public static void activityStartForResult(Activity context, int requestCode, ArrayList<Node> resource, String title, String rootName, int rootId, String rootType) {
        Intent intent = new Intent(context, ResourceActivity.class);
        intent.putParcelableArrayListExtra(TAG_RESOURCE, resource);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_ROOT_NAME, rootName);
        intent.putExtra(TAG_ROOT_ID, rootId);
        intent.putExtra(TAG_ROOT_TYPE, rootType);
        context.startActivityForResult(intent, requestCode);
    }

}
