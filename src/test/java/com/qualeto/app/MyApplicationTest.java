/*
 * Checks that MyApplication leaves its user and SDK handles unset on a first launch. Once a user
 * and the "fanli" rate are stored, initSdks loads both and creates the tencent and wxApi handles.
 */
package com.qualeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qualeto.model.UserInfo;
import com.qualeto.util.KvStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startReadsTheStoredUserAndRebateRateOnceTheAgreementIsAccepted() {
        MyApplication app = MyApplication.getInstance();
        // A first launch (no isFirst flag yet) leaves the SDKs and the user alone.
        assertNull(app.tencent);
        assertNull(app.userInfo);

        UserInfo user = new UserInfo();
        user.token = "t1";
        // These are stored before initSdks, which reads them back from KvStore.
        KvStore.putObject(user);
        KvStore.putDouble("fanli", 0.8);
        app.initSdks();

        assertEquals("t1", app.userInfo.token);
        assertEquals(0.8, app.fanliRate, 0);
        assertNotNull(app.tencent);
        assertNotNull(app.wxApi);
    }
}
