/*
 * Adds nothing to BaseBean except a serialVersionUID of its own.
 */
package com.brasavel.been;

public class LoginBean extends BaseBean {

	private static final long serialVersionUID = 1L;

}
