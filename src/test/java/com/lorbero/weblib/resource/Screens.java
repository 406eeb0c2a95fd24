package com.lorbero.weblib.resource;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.api.ResourceApiService;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.service.download.DownloadService;
import com.lorbero.weblib.utils.RetrofitUtils;

import org.robolectric.Robolectric;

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

    /** The device runs the started DownloadService, so binding to it hands back its binder. */
    static void serveDownloads() {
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
        RecyclerView list = screen.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            TextView folder = row.findViewById(R.id.tv_folder), file = row.findViewById(R.id.weblib_item_name);
            TextView text = folder != null && folder.getVisibility() == View.VISIBLE ? folder
                    : file != null ? file : row.findViewById(R.id.resource_name);
            out.add(String.valueOf((text != null ? text : (TextView) row.findViewById(R.id.message_text_view)).getText()));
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
}
