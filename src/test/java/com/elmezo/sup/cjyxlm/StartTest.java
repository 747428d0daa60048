/*
 * Launches the app and checks that the agent is initialised at once, then steps the looper through
 * Flow.waitFor until login succeeds, and expects a uid, a session and a tracked app_login_succ
 * event.
 */
package com.elmezo.sup.cjyxlm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brilavan.pay.MiAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void afterLaunchTheAgentIsInitedAndLoggedIn() {
        MiAgent agent = Flow.agent(Flow.launch());
        assertTrue(agent.isInited());
        Flow.waitFor(() -> agent.isLoginSuccess);
        assertNotNull(agent.miUid);
        assertNotNull(agent.sessionId);
        assertNotNull(Flow.event("app_login_succ"));
    }
}
