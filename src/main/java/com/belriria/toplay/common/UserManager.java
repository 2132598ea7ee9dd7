/*
 * Keeps the signed-in user in memory, loading it once from preferences on the first read and
 * writing every change back as JSON.
 */
package com.belriria.toplay.common;

import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.navigation.ActivityNavigator;

/**
 * The signed-in user. It is kept in the app's preferences as JSON, so it outlives a restart;
 * signing out stores an empty AppLoginResponse.
 */
public class UserManager {

	private static final String KEY_LOGIN_RESPONSE = "login_response";

	private static UserManager instance;

	private AppLoginResponse user;

	/**
	 * Synchronized so that two threads cannot each create their own instance.
	 */
	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	UserManager() {
	}

	/**
	 * @return the signed-in user, an empty one when nobody is signed in (never null)
	 */
	public AppLoginResponse getUser() {
		if (user == null) {
			String json = ActivityNavigator.getInstance().getPreferences().getString(KEY_LOGIN_RESPONSE, null);
			// Read once and then cached; later calls use the cached object until setLoginResponse
			// replaces it.
			user = json == null ? new AppLoginResponse() : GsonHelper.getGson().fromJson(json, AppLoginResponse.class);
		}
		return user;
	}

	public void setLoginResponse(AppLoginResponse loginResponse) {
		// The cache and the preferences are updated together, so the next getUser() and the next
		// app start see the same user.
		user = loginResponse;
		ActivityNavigator.getInstance().getPreferences().putString(KEY_LOGIN_RESPONSE,
				GsonHelper.getGson().toJson(loginResponse));
	}
}
