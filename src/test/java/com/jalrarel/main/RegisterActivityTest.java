/*
 * Checks the input rules of RegisterActivity one at a time, where each case breaks a single rule
 * and the expected toast shows which check fired. The cases fix the order nickname, email, email
 * format, email confirmation, password, password length, password confirmation. A top-level domain
 * as long as "photography" passes, and an email already taken on the server is refused with
 * register_no.
 */
package com.jalrarel.main;

import static com.jalrarel.main.MyLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brasavel.omate.btnotification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Servers;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		Servers.start();
		// A fresh registration screen for each test; takenEmailIsRefused submits into it a second
		// time.
		activity = Robolectric.setupActivity(RegisterActivity.class);
	}

	static void submit(RegisterActivity activity, String nickname, String email, String confirmEmail,
			String password, String confirmPassword) {
		type(activity, R.id.ed_name, nickname);
		type(activity, R.id.ed_email, email);
		type(activity, R.id.ed_confirm_email, confirmEmail);
		type(activity, R.id.ed_password, password);
		type(activity, R.id.ed_confirm_password, confirmPassword);
		activity.findViewById(R.id.btn_register).performClick();
	}

	/**
	 * Nothing idles the looper here, so each refusal has to appear before any request goes out.
	 */
	private void assertRefused(String nickname, String email, String confirmEmail,
			String password, String confirmPassword, int toast) {
		submit(activity, nickname, email, confirmEmail, password, confirmPassword);
		assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void checksRefuseBadInput() {
		String e = "eve@example.com";
		assertRefused("", e, e, "evepass12", "evepass12", R.string.register_input_nickname);
		assertRefused("Eve", "", e, "evepass12", "evepass12", R.string.login_input_email);
		// An address without a dot in its domain fails the format check.
		assertRefused("Eve", "eve@example", "eve@example", "evepass12", "evepass12", R.string.email_wrong);
		assertRefused("Eve", e, "", "evepass12", "evepass12", R.string.register_input_validation_email);
		assertRefused("Eve", e, "eva@example.com", "evepass12", "evepass12", R.string.register_email_wrong);
		// With both fields empty, the empty password is reported before the confirmation.
		assertRefused("Eve", e, e, "", "", R.string.login_input_password);
		// "evepass" has 7 characters and is refused, while the 9-character "evepass12" passes.
		assertRefused("Eve", e, e, "evepass", "evepass", R.string.login_hint_password);
		assertRefused("Eve", e, e, "evepass12", "", R.string.register_input_validation_password);
		assertRefused("Eve", e, e, "evepass12", "evepass21", R.string.register_password_wrong);
	}

	@Test
	public void longTopLevelDomainRegisters() throws Exception {
		// The test passes only if register's own check, that the registration screen finishes,
		// holds.
		MyLoginActivityTest.register("Gus", "gus@example.photography", "guspass12");
	}

	@Test
	public void takenEmailIsRefused() throws Exception {
		MyLoginActivityTest.register("Fay", "fay@example.com", "faypass12");
		ShadowToast.reset();
		// The first registration is accepted, so the same email submitted again has to be refused
		// by the server.
		submit(activity, "Fay2", "fay@example.com", "fay@example.com", "otherpass", "otherpass");
		Servers.idleUntilAnswer(activity);
		assertEquals(activity.getString(R.string.register_no), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

}
