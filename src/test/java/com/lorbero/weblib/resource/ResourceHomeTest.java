/*
 * Drives the resources page of a logged-in main screen against a local stub library server and
 * checks which screen each tile or module row starts, and with which extras. Each test gets a
 * fresh server on system version "4.1" and a fresh login. The server is stopped after the test.
 * The helper tap clicks a tile and returns the ResourceManageActivity intent it caused. The helper
 * modules lays out the feature grid once it holds its three entries.
 */
package com.lorbero.weblib.resource;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.plugin.watch.WatchListActivity;
import com.lorbero.weblib.plugin.website.WebsiteActivity;
import com.lorbero.weblib.resource.home.ResourceHomeFragment;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.LibraryServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resources page of the main screen, its three tiles and its module grid. */
@RunWith(RobolectricTestRunner.class)
public class ResourceHomeTest {
    /**
     * Created anew in setUp, and stopped in tearDown so the next test can start its own.
     */
    private LibraryServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
        main = TestSupport.login(server, "zhangsan", "zhang123").get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the intent the click started rather than a built screen, so only the extras are
     * checked.
     */
    private Intent tap(int tile) {
        main.findViewById(tile).performClick();
        return TestSupport.waitForStarted(main, ResourceManageActivity.class);
    }

    @Test
    public void tilesOpenPersonalPublicAndLocalRepositories() {
        Intent personal = tap(R.id.ll_person_resource);
        // ResourceHomeFragment.open is a static flag: the personal and public tiles leave it true,
        // and the local tile sets it false.
        assertTrue(ResourceHomeFragment.open);
        assertEquals("个人资源库", personal.getStringExtra("name"));
        // The repository type is 1 for the personal tile and 0 for the public one.
        assertEquals(1, personal.getIntExtra("type", -1));
        assertEquals(101, personal.getIntExtra("groupId", 0));
        // The personal top level is addressed by a parentId that is minus its groupId: groupId 101
        // gives parentId -101.
        assertEquals(-101, personal.getIntExtra("parentId", 0));

        Intent common = tap(R.id.ll_publicresource);
        assertEquals("公共资源库", common.getStringExtra("name"));
        assertEquals(0, common.getIntExtra("type", -1));
        // The public repository starts at parentId 0. The default of -1 makes a missing extra
        // fail.
        assertEquals(0, common.getIntExtra("parentId", -1));

        Intent local = tap(R.id.ll_local_resource);
        assertFalse(ResourceHomeFragment.open);
        // The local tile points at the same personal top level (-101) as the personal tile.
        assertEquals(-101, local.getIntExtra("parentId", 0));
    }

    private List<View> modules() {
        RecyclerView grid = main.findViewById(R.id.additional_feature_recycler_view);
        // The grid fills after the screen appears, so the rows are read only once the adapter
        // reports three items. Screens.rows then lays the list out so a view holder exists for
        // each of them.
        TestSupport.waitFor("modules", () -> grid.getAdapter().getItemCount() == 3);
        return Screens.rows(grid);
    }

    @Test
    public void moduleGridShowsWatchesFirstThenTheServersModules() throws Exception {
        List<View> modules = modules();
        String[] names = new String[3];
        // Each row's label is read from its module_name_text_view, in adapter order.
        for (int i = 0; i < 3; i++) names[i] = TestSupport.text(modules.get(i), R.id.module_name_text_view);
        assertArrayEquals(new String[]{"我的收藏", "门户网站", "向日葵课堂"}, names);

        modules.get(0).performClick();
        TestSupport.waitForStarted(main, WatchListActivity.class);
        modules.get(1).performClick();
        Intent web = TestSupport.waitForStarted(main, WebsiteActivity.class);
        // The portal URL is searched for in the bundle's string form, so the test does not depend
        // on which key carries it.
        assertTrue(web.getExtras().toString().contains(server.url() + "static/portal.html"));

        // the LMS app is not installed: its installer is downloaded from the server and opened
        modules.get(2).performClick();
        // Polls the started activities until one has the Android package MIME type. Starts without
        // that type, if any, are taken off the queue and ignored.
        TestSupport.waitFor("installer", () -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && "application/vnd.android.package-archive".equals(started.getType());
        });
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "LMSlastest.apk");
        // The file saved to external storage must match the server's installer byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/LMSlastest.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void lmsModuleOpensTheInstalledLmsApp() {
        PackageInfo lms = new PackageInfo();
        lms.packageName = "com.ccnl.lms.sunflower";
        // Registering the package with the shadow package manager makes it count as installed, so
        // the tap opens the app instead of downloading.
        shadowOf(main.getPackageManager()).installPackage(lms);
        modules().get(2).performClick();
        // The LMS app is opened through an lms: URI whose query carries this server's name and the
        // LMS URL.
        Uri uri = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("lms", uri.getScheme());
        assertEquals(Arrays.asList(TestSupport.SERVER_NAME, "http://lms.campus.example"),
                Arrays.asList(uri.getQueryParameter("serverName"), uri.getQueryParameter("serverUrl")));
    }
}
