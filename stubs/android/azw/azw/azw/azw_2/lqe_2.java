/*
 * Stand-in for the update SDK's JSON helper, which no registry serves.
 */
package android.azw.azw.azw.azw_2;

import org.json.JSONException;
import org.json.JSONObject;

public class lqe_2 {

	public static JSONObject c(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

}
