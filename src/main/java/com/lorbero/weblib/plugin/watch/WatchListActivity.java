/*
 * Opens the watch list screen. onCreate inflates the layout and either reuses the fragment already
 * in the container or adds a new one. It then builds a WatchListPresenter that ties the fragment
 * to a repository made from the remote and the database sources.
 */
package com.lorbero.weblib.plugin.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.source.ResourceRepository;
import com.lorbero.weblib.data.resource.source.local.ResourceDatabaseAndFileRepository;
import com.lorbero.weblib.data.resource.source.remote.ResourceRemoteRepository;

/**
 * 我的收藏：hosts WatchListFragment with its presenter; the layout holds the bottom bar the
 * fragment sets up.
 */
public class WatchListActivity extends AppCompatActivity {

    public static void activityStart(Context context) {
        context.startActivity(new Intent(context, WatchListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_list);
        setTitle(R.string.module_watch);

        // After recreation the fragment manager restores the fragment itself, so looking it up
        // first avoids adding a second copy; a new presenter is still made on every onCreate.
        WatchListFragment fragment = (WatchListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment == null) {
            fragment = new WatchListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
        // The presenter sets itself on the fragment before the fragment's onResume calls start().
        new WatchListPresenter(fragment, this, ResourceRepository.getInstance(
                ResourceRemoteRepository.getInstance(),
                ResourceDatabaseAndFileRepository.getInstance()));
    }
}
