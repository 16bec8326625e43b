/*
 * Builds POST requests for login, registration and feedback. Each method fills form body
 * parameters, takes the endpoint from ApiInt by its code, and sends the request through the shared
 * client. A StringCallback bound to the same code means results reach the caller's Callback
 * asynchronously, already parsed into that code's registered type.
 */
package com.brasavel.http;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class SWHttpApi extends BaseApi {
	public static void login(Callback callback, String email, String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", email);
		params.addBodyParameter("password", password);

		// If getUrl returned null, the StringBuilder constructor would throw NullPointerException
		// before anything is sent.
		StringBuilder buf = new StringBuilder(ApiInt.getUrl(ApiInt.LOGIN));
		getHttp().send(HttpRequest.HttpMethod.POST, buf.toString(), params,
				new StringCallback(callback, ApiInt.LOGIN));
	}

	public static void register(Callback callback, String email,
			String password, String nickname) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", email);
		params.addBodyParameter("password", password);
		params.addBodyParameter("nickname", nickname);

		// The REGISTER code makes the callback parse the reply as ReturnBean<LoginBean>.
		StringBuilder buf = new StringBuilder(ApiInt.getUrl(ApiInt.REGISTER));
		LogUtils.e("register url :" + buf.toString());
		getHttp().send(HttpRequest.HttpMethod.POST, buf.toString(), params,
				new StringCallback(callback, ApiInt.REGISTER));
	}

	public static void sFeedBack(Callback callback, String email,
			String nickname, String suggestType, String suggestContext,
			String phonesystem, String phoneversion, String phonetype) {
		RequestParams params = new RequestParams();

		params.addBodyParameter("email", email);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("suggestType", suggestType);
		params.addBodyParameter("suggestContext", suggestContext);
		// The sent names differ from the argument names: phonesystem goes out as phoneSystem, and
		// phoneversion goes out as systemVersion.
		params.addBodyParameter("phoneSystem", phonesystem);
		params.addBodyParameter("systemVersion", phoneversion);
		params.addBodyParameter("phoneType", phonetype);

		StringBuilder buf = new StringBuilder(ApiInt.getUrl(ApiInt.FEEDBACK));
		LogUtils.e("UNBOUND_DEVICE :" + buf.toString());

		getHttp().send(HttpRequest.HttpMethod.POST, buf.toString(), params,
				new StringCallback(callback, ApiInt.FEEDBACK));
	}

}
