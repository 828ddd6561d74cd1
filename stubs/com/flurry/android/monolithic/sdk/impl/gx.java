// Stand-in for the obfuscated Flurry SDK type gx, named by gs/gt/gu/ha.java; no members are used.
package com.flurry.android.monolithic.sdk.impl;

class gx {
}
