/*
 * Exposes the running Application through a static field, so code anywhere can reach the private
 * "user" preferences that hold the saved username and password. getSp only works after onCreate
 * has set instance.
 */
package com.jalrarel.main;

import android.app.Application;
import android.content.SharedPreferences;

public class BTNotificationApplication extends Application {

	private static BTNotificationApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SharedPreferences getSp() {
		return instance.getSharedPreferences("user", MODE_PRIVATE);
	}

	public static void saveUserSp(String user, String password) {
		// commit writes both values synchronously, so a read that follows at once already sees
		// them.
		getSp().edit().putString("username", user).putString("password", password).commit();
	}

}
