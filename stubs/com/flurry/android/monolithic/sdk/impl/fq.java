// Stand-in for the obfuscated Flurry SDK type fq, named by gs/gt/gu/ha.java; no members are used.
package com.flurry.android.monolithic.sdk.impl;

class fq {
}
