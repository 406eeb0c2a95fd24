/*
 * Logs in to the stub server, writes files of known size into the user's library folder and the
 * cache, opens storage management from the settings page, and checks the usage labels, cache
 * clearing and the chat-history count saved through SpUtil.
 */
package com.lorbero.weblib.storagemanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.settings.SettingsTest;
import com.lorbero.weblib.utils.PathUtil;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.widget.WheelView.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import stubserver.LibraryServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageManageTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates missing parent folders and writes the given number of zero bytes, replacing any
     * earlier file.
     */
    private static void fill(String path, int bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    @Test
    public void sizesClearCacheAndChatHistoryCount() throws Exception {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        // 4 MB used out of 80 MB is 5%, which gives the "under 10%" tip asserted below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 20480, 10240, 10240); // 80 MB
        // 3 << 20 is 3 MB in the library folder, and the next line adds 1 MB of cache: 4.00MB in
        // total, 1.00MB of it clearable.
        fill(PathUtil.returnPath("测试服务器/zhangsan/个人资源库/a.pdf"), 3 << 20);
        fill(PathUtil.returnCachePath("upload/b.jpg"), 1 << 20);
        SettingsTest.openSettings(main).getView().findViewById(R.id.storage_layout).performClick();
        Intent intent = TestSupport.nextStarted(main, StorageManageActivity.class);
        StorageManageActivity screen = Robolectric.buildActivity(StorageManageActivity.class, intent).setup().get();
        Button clean = screen.mCleanButton;
        assertEquals("4.00MB", screen.mTotalUseText.getText().toString());
        assertEquals("清除缓存(1.00MB)", clean.getText().toString());
        assertEquals("WebLib占用了不足10%的系统空间", screen.mSpaceTipsText.getText().toString());
        clean.performClick();
        // Clearing empties the cache folder completely.
        assertEquals(0, new File(PathUtil.returnCachePath("")).list().length);
        assertEquals("暂无缓存", clean.getText().toString());
        assertFalse(clean.isClickable());
        // Only the 3 MB library file is left after the cache is cleared.
        assertEquals("3.00MB", screen.mTotalUseText.getText().toString());

        // 30 is shown before any choice, matching the default passed to getIntValue below.
        assertEquals("30", screen.mNumChatSaveText.getText().toString());
        screen.findViewById(R.id.chat_record).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        WheelView wheel = (WheelView) shadowOf(dialog).getView();
        SettingsTest.idle();
        // A scroll of three fifths of the wheel's height is what moves the choice from 30 to 60,
        // as the assertions below expect.
        wheel.scrollBy(0, wheel.getHeight() / 5 * 3);
        SettingsTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60", screen.mNumChatSaveText.getText().toString());
        // The choice is saved under the key chat_data_save, not just shown.
        assertEquals(60, SpUtil.getInstance().getIntValue("chat_data_save", 30));
    }
}
