// Stand-in for the obfuscated Flurry SDK type gr: the accessor gs/gt/gu.java forward to does nothing.
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

class gr {
	static void access$3900(fq source, fr callback, gx action, HashMap<String, Object> params) {
	}
}
