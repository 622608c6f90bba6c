/*
 * Holds num, the static point balance that BlowingSkirtActivity reads and changes.
 */
package com.seldador.blowingskirt;

import android.app.Application;

public class MyApplication extends Application {

	public static int num = 10;
}
