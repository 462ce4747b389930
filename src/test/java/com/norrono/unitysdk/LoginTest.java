package com.norrono.unitysdk;

import static com.norrono.unitysdk.SdkTestSupport.AUTH;
import static com.norrono.unitysdk.SdkTestSupport.LOGIN;
import static com.norrono.unitysdk.SdkTestSupport.assertMessage;
import static com.norrono.unitysdk.SdkTestSupport.message;
import static com.norrono.unitysdk.SdkTestSupport.plugin;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void start() throws Exception {
        SdkTestSupport.startGame();
    }

    @After
    public void stop() {
        SdkTestSupport.stopGame();
    }

    @Test
    public void loginReachesUnityWithTheServerAccount() {
        plugin.startLogin(LOGIN);

        JSONObject user = JSON.parseObject(message(LOGIN));
        assertEquals(user.getString("account"), SdkTestSupport.backend.accountsByUid.values().iterator().next().getString("account"));
        assertMessage(AUTH, "1|0|20|");
    }
}
