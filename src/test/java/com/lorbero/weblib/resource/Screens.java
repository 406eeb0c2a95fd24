package com.lorbero.weblib.resource;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.api.ResourceApiService;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.service.download.DownloadService;
import com.lorbero.weblib.utils.RetrofitUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/** What the resource tests share: the screens the app opens, and their rows as the user sees them. */
final class Screens {

    private Screens() {
    }

    /** The device is on Wi-Fi and runs the DownloadService the resource screens start (after
     *  login), so binding to it hands back its binder. */
    static void serveDownloads() {
        ConnectivityManager network = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(TestSupport.app(), DownloadService.class), service.onBind(null));
    }

    /** Starts the activity the given one started, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = TestSupport.waitForStarted(from, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows' names (the footer's text last), every row laid out. */
    static List<String> names(Activity screen, int listId) {
        List<String> out = new ArrayList<>();
        for (View row : rows(screen.findViewById(listId))) {
            TextView text = null;
            for (int id : new int[]{R.id.tv_folder, R.id.weblib_item_name, R.id.resource_name, R.id.tab_name_text_view, R.id.message_text_view}) {
                TextView t = row.findViewById(id);
                if (text == null && t != null && (id != R.id.tv_folder || t.getVisibility() == View.VISIBLE)) text = t;
            }
            out.add(String.valueOf(text.getText()));
        }
        return out;
    }

    static List<String> names(Activity screen) {
        return names(screen, R.id.rv_resourcemanage);
    }

    static List<View> rows(RecyclerView list) {
        list.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(200000, EXACTLY));
        list.layout(0, 0, 720, 200000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    /** The row showing the name. */
    static View row(Activity screen, int listId, String name) {
        int i = names(screen, listId).indexOf(name);
        if (i < 0) throw new AssertionError(name + " not in " + names(screen, listId));
        return rows(screen.findViewById(listId)).get(i);
    }

    static View row(Activity screen, String name) {
        return row(screen, R.id.rv_resourcemanage, name);
    }

    static void waitForRows(Activity screen, String... names) {
        TestSupport.waitFor("rows " + Arrays.toString(names), () -> names(screen).containsAll(Arrays.asList(names)));
    }

    /** Copies a resource into a group's folder (parentId 0 = its top level) the given number of
     *  times, through the app's own session, as another client of the server would. */
    static void copyOnServer(int id, int groupId, int parentId, int times) {
        int[] ids = new int[times];
        Arrays.fill(ids, id);
        String url = TestSupport.app().getCurrentServer().getServerURL();
        int code = LoginActivity.systemVersion < 5
                ? RetrofitUtils.createService(ResourceApiService.class, url).copyResource(groupId, parentId, ids).blockingGet().getCode()
                : RetrofitUtils.createService(NewResourceService.class, url).copyResource(weiServicePressenter.token, groupId, parentId, ids).blockingGet().getCode();
        if (code != 200) throw new AssertionError("copy failed: " + code);
    }

    /** Names under a folder (or a group's top level, -groupId) as the server lists them (version 4). */
    static List<String> onServer(int parentId) {
        List<String> out = new ArrayList<>();
        for (GetResourcesResponse.ResourceEntity e : RetrofitUtils.createService(ResourceApiService.class,
                TestSupport.app().getCurrentServer().getServerURL()).getResources(parentId, 100, 0).blockingGet().getResources()) {
            out.add(e.getDisplayName());
        }
        return out;
    }

    /** The list pulled down far enough to refresh. */
    static void pull(Activity screen) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.ll_refresh))).onRefresh();
    }

    /** In edit mode: a finger on the row, held (long press), moved by the given number of rows and lifted. */
    static void drag(Activity screen, String name, int byRows) {
        RecyclerView list = screen.findViewById(R.id.rv_resourcemanage);
        View row = row(screen, name);
        float x = 10, y = row.getTop() + row.getHeight() / 2f, to = y + byRows * (row.getHeight() + 8);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.findViewById(R.id.rv_flag).performLongClick();
        for (int t = 1; t <= 2; t++) {   // the list takes the gesture over at the first move
            list.dispatchTouchEvent(MotionEvent.obtain(0, 600 + t, MotionEvent.ACTION_MOVE, x, y + (to - y) * t / 2, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, x, to, 0));
    }
}
