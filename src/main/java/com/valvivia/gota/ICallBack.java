/*
 * Receives the outcome of a request: a JSON result, an integer error code, or download progress.
 */
package com.valvivia.gota;

import org.json.JSONObject;

public interface ICallBack {

	public void onSuccess(JSONObject result);

	public void onError(int code);

	public void onDownloading(int progress);

}
