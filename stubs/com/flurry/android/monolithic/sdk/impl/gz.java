// Stand-in for the obfuscated Flurry SDK type gz: the members ha.java calls, doing nothing.
package com.flurry.android.monolithic.sdk.impl;

class gz {
	static void access$3800(gz owner, fq source, String key) {
	}

	void a(String key, Object value) {
	}
}
