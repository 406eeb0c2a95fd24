/*
 * Checks the new-shares notice from alarm to tap. Logging in schedules an alarm whose
 * PendingIntent targets AlarmReceiver. Firing that alarm posts a notification with the unseen
 * count on a channel that exists. Delivering the notification's tap intent to the running main
 * screen switches it to the shares page. newProcess clears statics left by earlier tests before
 * the server starts.
 */
package com.lorbero.weblib.resourceshare;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.service.getNewReceiveCount.AlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resourceshare.Shares.newProcess;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewReceiveNoticeTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        server = TestSupport.startServer("5.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Version 5: the count goes with the token. zhangsan has the seed's two shares unseen. */
    @Test
    public void mainScreenSchedulesTheNoticeWhoseTapOpensTheSharesPage() throws Exception {
        ActivityController<MainActivity> main = TestSupport.login(server, "zhangsan", "zhang123");
        AlarmManager alarms = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm after login; the saved intent of its PendingIntent names the
        // receiver component.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();   // the alarm goes off
        NotificationManager notices = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The count comes from the server, so the test waits until a notification has been posted.
        TestSupport.waitFor("notice", () -> !shadowOf(notices).getAllNotifications().isEmpty());
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("你有2条新接收。", shadowOf(notice).getContentText().toString());
        // The channel id on the notification must resolve to a channel that was created.
        assertNotNull(notices.getNotificationChannel(notice.getChannelId()));

        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        main.newIntent(tap);   // MainActivity is singleTask: the running one gets it
        // Page 3 of the main pager is the shares page, and its bottom-bar tab becomes selected.
        assertEquals(3, ((ViewPager) main.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(main.get().findViewById(R.id.shareresource).isSelected());
    }
}
