// Stand-in for the obfuscated Flurry SDK callback interface that ha.java implements.
package com.flurry.android.monolithic.sdk.impl;

interface fr {
	void a(fq source) throws Exception;
}
