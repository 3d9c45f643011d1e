package com.zenbefen.android.hzhelp;

import android.content.Context;

import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.library.basehz.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts logged out against the backend replacement; static session state from an
 * earlier test in the same sandbox is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetSession() throws Exception {
        // Starts the replacement only for the first test; later tests reuse the same process.
        Backend.ensureRunning();
        Variable.SETTING_USER_TOKEN = "";
        Variable.SETTING_USER_NAME = "";
        Variable.SETTING_USER_ID = "";
        Variable.mApplicationContext = null;
        // These values are static and outlive a test, so each one is reset here.
        Constants.API_HOST = "";
        // where the launcher's InitUtil puts it, for tests that open a screen directly
        Variable.AD_PATH = RuntimeEnvironment.getApplication().getDir("ad", Context.MODE_PRIVATE) + "/";
    }

    /** Lets this test's background requests finish, so none lands in the next test. */
    @After
    public void settle() throws Exception {
        Backend.settle();
    }
}
