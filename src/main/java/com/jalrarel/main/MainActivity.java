/*
 * An Activity with no code of its own; the login screen opens it after a good login.
 */
package com.jalrarel.main;

import android.app.Activity;

public class MainActivity extends Activity {

}
