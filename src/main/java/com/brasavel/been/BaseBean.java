/*
 * Common serializable base for beans, with a fixed serialVersionUID.
 */
package com.brasavel.been;

import java.io.Serializable;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = 7639815865530702636L;

}
