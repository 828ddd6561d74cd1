/*
 * Implements fr by holding a gz owner, a key and a long value.
 */
package com.flurry.android.monolithic.sdk.impl;

class ha implements fr {
    final gz c;
    final String a;
    final long b;

    ha(gz owner, String key, long value) {
        super();
        this.c = owner;
        this.a = key;
        this.b = value;
    }

    @Override
    public void a(fq source) throws Exception {
        gz.access$3800(this.c, source, this.a);
        this.c.a(this.a, this.b);
    }
}
