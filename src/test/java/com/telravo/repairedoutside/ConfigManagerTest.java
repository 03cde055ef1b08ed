package com.telravo.repairedoutside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telravo.base.net.Await;
import com.telravo.base.net.support.RequestIdFactory;
import com.telravo.standin.api.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Await.startApp();
    }

    @Test
    public void syncServerTimeTakesTheServersClock() throws Exception {
        ApiServer.clockSkew = 3600000L;
        final long before = RequestIdFactory.getInstance().getCurrentTime();
        ConfigManager.getInstance().syncServerTime();
        Await.until(() -> RequestIdFactory.getInstance().getCurrentTime() - before > 3000000L);
        assertTrue(Math.abs(RequestIdFactory.getInstance().getCurrentTime() - ApiServer.clockSkew - System.currentTimeMillis()) < 60000L);
    }
}
