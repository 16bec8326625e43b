/*
 * Drives MyLoginActivity and RegisterActivity under Robolectric against the local server. Each
 * test types into the EditTexts, clicks a button and pumps the main looper until a toast appears
 * or the screen closes, then checks the toast text, the next activity started and the saved
 * preferences. Servers.start creates the server only once per JVM, so accounts made in one test
 * stay on the server for the others; that is why each test registers its own email.
 */
package com.jalrarel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brasavel.omate.btnotification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Servers;

@RunWith(RobolectricTestRunner.class)
public class MyLoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Servers.start();
	}

	/**
	 * Shared with RegisterActivityTest, which statically imports type.
	 */
	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private MyLoginActivity login(String email, String password) throws Exception {
		MyLoginActivity activity = Robolectric.setupActivity(MyLoginActivity.class);
		type(activity, R.id.ed_name, email);
		type(activity, R.id.ed_password, password);
		// idleUntilAnswer stops at the first toast it finds, so an older toast has to be cleared
		// for the wait to last until this click is answered.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_login).performClick();
		// Waits at most about ten seconds, then returns either way, and leaves the checks to the
		// caller.
		Servers.idleUntilAnswer(activity);
		return activity;
	}

	/** Registers through the registration screen, as a user opens it from the login screen. */
	static MyLoginActivity register(String nickname, String email, String password) throws Exception {
		MyLoginActivity activity = Robolectric.setupActivity(MyLoginActivity.class);
		activity.findViewById(R.id.btn_register).performClick();
		// Takes the intent that the register button started for a result and checks that it
		// targets RegisterActivity.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the registration screen from that same intent, so it opens the way the login
		// screen asked.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		RegisterActivityTest.submit(register, nickname, email, email, password, password);
		Servers.idleUntilAnswer(register);
		// The registration screen finishing is what shows the registration succeeded.
		assertTrue(register.isFinishing());
		// Delivers the registration screen's result code and data to the login screen, as the
		// system would. This is what lets the login screen fill its fields, as
		// registerReturnsToLoginFilledIn checks.
		shadowOf(activity).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		return activity;
	}

	@Test
	public void launchFillsTheLastEmail() {
		// The account is saved before launch, so the new screen can read it in its setup; only the
		// email comes back, while the password field stays empty.
		BTNotificationApplication.saveUserSp("last@example.com", "secret12");
		MyLoginActivity activity = Robolectric.setupActivity(MyLoginActivity.class);
		assertEquals("last@example.com", text(activity, R.id.ed_name));
		assertEquals("", text(activity, R.id.ed_password));
	}

	@Test
	public void registerReturnsToLoginFilledIn() throws Exception {
		MyLoginActivity activity = register("Ann", "ann@example.com", "annpass12");
		assertEquals(activity.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("ann@example.com", text(activity, R.id.ed_name));
		assertEquals("annpass12", text(activity, R.id.ed_password));
	}

	@Test
	public void goodLoginOpensMainAndSavesTheAccount() throws Exception {
		register("Bob", "bob@example.com", "bobpass12");
		MyLoginActivity activity = login("bob@example.com", "bobpass12");
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("bob@example.com", BTNotificationApplication.getSp().getString("username", null));
		assertEquals("bobpass12", BTNotificationApplication.getSp().getString("password", null));
	}

	@Test
	public void refusedLoginsToastAndStay() throws Exception {
		register("Cat", "cat@example.com", "catpass12");
		MyLoginActivity activity = login("cat@example.com", "wrongpass");
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.user_password_wrong), ShadowToast.getTextOfLatestToast());

		login("nobody@example.com", "catpass12");
		assertEquals(activity.getString(R.string.user_password_wrong), ShadowToast.getTextOfLatestToast());

		// An empty email or an empty password is refused with a prompt for the missing field.
		login("", "catpass12");
		assertEquals(activity.getString(R.string.login_input_email), ShadowToast.getTextOfLatestToast());
		login("cat@example.com", "");
		assertEquals(activity.getString(R.string.login_input_password), ShadowToast.getTextOfLatestToast());
		// None of the refused logins saved the account.
		assertFalse(BTNotificationApplication.getSp().contains("username"));
	}

	@Test
	public void noServerToastsRequestFailed() throws Exception {
		// The finally block brings the server back on the same port, so later tests can still
		// reach it.
		Servers.down();
		try {
			MyLoginActivity activity = login("dan@example.com", "danpass12");
			assertFalse(activity.isFinishing());
			assertEquals(activity.getString(R.string.request_sd), ShadowToast.getTextOfLatestToast());
		} finally {
			Servers.up();
		}
	}

}
