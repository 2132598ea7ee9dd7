package com.belriria.toplay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class UserManagerTest {

	@Before
	public void usePreferencesOfThisRun() {
		ActivityNavigator.getInstance().reloadPreferences();
	}

	@Test
	public void theSignedInUserSurvivesARestartAndSigningOutClearsIt() {
		AppLoginResponse login = new AppLoginResponse();
		login.setMemberNo("M001");
		login.setToken("tok-1");
		new UserManager().setLoginResponse(login);

		AppLoginResponse restored = new UserManager().getUser();
		assertEquals("M001", restored.getMemberNo());
		assertEquals("tok-1", restored.getToken2());

		new UserManager().setLoginResponse(new AppLoginResponse());

		AppLoginResponse signedOut = new UserManager().getUser();
		assertNull(signedOut.getMemberNo());
		assertEquals("", signedOut.getToken2());
	}
}
