/*
 * Stand-in for the update SDK's HttpClient, which no registry serves.
 */
package com.sdk.core;

import com.sdk.http.HttpSession;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public interface HttpClient {

	void init();

	HttpSession post(String url, Header[] headers, HttpEntity entity);

	HttpSession download(String url, File file);

}
