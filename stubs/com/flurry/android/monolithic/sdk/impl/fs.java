// Stand-in for the obfuscated Flurry SDK interface fs that gs/gt/gu.java implement.
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

interface fs {
	void a(fq source, fr callback, gx action, HashMap<String, Object> params) throws Exception;
}
