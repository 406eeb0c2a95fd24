/*
 * Checks the recent tab of the contacts page after a share made over HTTP. setUp resets the
 * contact singletons and starts a fresh library server, and tearDown stops it, so each test gets
 * its own. The test first logs in by a raw form POST to get a token and make the share, then logs
 * in through the app. Finally it reads the rendered rows and the intents that their clicks start.
 */
package com.lorbero.weblib.contact;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.contact.group.ContactGroupActivity;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactRecentTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        // This must run before the app touches contacts, so the repository reads this run's
        // database and not a cache left by an earlier test in the same process.
        Contacts.newProcess();
        server = TestSupport.startServer("5.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * wangwu shared to the team 前端组 (seed) and then, from the web, to 陈晓明: his recent
     * contacts list the team first, then the person; the team opens its level, the person the
     * detail.
     */
    @Test
    public void recentTeamsThenPeople() throws Exception {
        // The token is the "token" field of the JSON login reply; it authorises the share call
        // below.
        String token = JsonParser.parseString(post("/login/authenticate.action", null,
                "account=wangwu&password=wang123")).getAsJsonObject().get("token").getAsString();
        // The share is made before the app logs in, so the recent list that the app loads
        // afterwards should already hold both the team and the person.
        post("/group/shareResourceToMember_v3.action", token, "memberName=chenxiaoming;&resourceIds=8;&desc=&groupId=103");

        MainActivity main = TestSupport.login(server, "wangwu", "wang123").get();
        // Tab 0 is the recent tab; open returns once the list shows at least one row.
        RecyclerView list = Contacts.open(main, 0);
        // The order is part of the check: the team comes before the person.
        assertEquals(Arrays.asList("前端组", "陈晓明"), Contacts.rows(list));

        Contacts.row(list, "前端组").performClick();
        Intent team = TestSupport.waitForStarted(main, ContactGroupActivity.class);
        // The team row passes its level as ROOT_ID and ROOT_NAME, here "11" from the server's seed
        // data.
        assertEquals("11", team.getStringExtra("ROOT_ID"));
        assertEquals("前端组", team.getStringExtra("ROOT_NAME"));
        Contacts.row(list, "陈晓明").performClick();
        // The person row sends the whole Member parcelable under "MEMBER", which is checked by its
        // account.
        Member person = TestSupport.waitForStarted(main, ContactDetailActivity.class).getParcelableExtra("MEMBER");
        assertEquals("chenxiaoming", person.getAccount());
    }

    /** A form POST to the stand-in, as another device of the user would send it. */
    private String post(String path, String token, String form) throws Exception {
        // substring(1) drops the leading slash, so "/login/authenticate.action" becomes
        // "login/authenticate.action" and is appended to server.url() as it stands.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path.substring(1)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The login call passes null, so it carries no Authorization header.
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
