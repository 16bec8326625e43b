/*
 * Stand-in for the update SDK's CodecUtils, which no registry serves: the text of a request or
 * an answer as UTF-8 bytes.
 */
package com.sdk.util;

import java.nio.charset.StandardCharsets;

public class CodecUtils {

	public static class StringCodec {

		public static byte[] encode(String text) {
			return text.getBytes(StandardCharsets.UTF_8);
		}

		public static String decode(byte[] data) {
			return new String(data, StandardCharsets.UTF_8);
		}

	}

}
