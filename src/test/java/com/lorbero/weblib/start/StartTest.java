package com.lorbero.weblib.start;

import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LibraryServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginOpensMain() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        assertNotNull(main);
    }
}
