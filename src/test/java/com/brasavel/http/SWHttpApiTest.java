/*
 * Posts one feedback through SWHttpApi to the local test server that Servers starts. The test
 * checks that the callback names the FEEDBACK api and carries a ReturnBean whose code is "1".
 */
package com.brasavel.http;

import static org.junit.Assert.assertEquals;

import com.brasavel.been.ReturnBean;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Servers;

@RunWith(RobolectricTestRunner.class)
public class SWHttpApiTest {

	/**
	 * Counts down once, on success or on failure, so idleUntil stops waiting at whichever comes
	 * first.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	private Object result;
	private int api;

	private final BaseApi.Callback callback = new BaseApi.Callback() {
		@Override
		public void onSuccess(Object result, int apiInt, Object tag) {
			SWHttpApiTest.this.result = result;
			api = apiInt;
			done.countDown();
		}

		@Override
		public void onFailure(int error, int apiInt, Object tag) {
			// On failure, result stays null and api stays 0, so the test fails at its assertions
			// and does not hang.
			done.countDown();
		}

		@Override
		public void onLoading(long total, long current, int apiInt, Object tag) {
		}

		@Override
		public void onStart(int apiInt, Object tag) {
		}
	};

	@Before
	public void setUp() throws Exception {
		Servers.start();
	}

	@Test
	public void feedbackIsPosted() throws Exception {
		SWHttpApi.sFeedBack(callback, "gil@example.com", "Gil", "1", "The strap is loose",
				"Android", "15", "Phone");
		// The callback arrives through the main looper, which only runs while idleUntil pumps it.
		Servers.idleUntil(done);
		assertEquals(ApiInt.FEEDBACK, api);
		assertEquals("1", ((ReturnBean<?>) result).getCode());
	}

}
