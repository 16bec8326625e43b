/*
 * A generic answer that holds a string code and a payload of type T.
 */
package com.brasavel.been;

public class ReturnBean<T> extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String code;
	private T data;

	public String getCode() {
		return code;
	}

}
