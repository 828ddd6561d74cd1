/*
 * Implements fs by passing the source, callback, action and parameters unchanged to a static
 * method of gr; any exception it throws propagates.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

final class gt implements fs {
    @Override
    public void a(fq source, fr callback, gx action, HashMap<String, Object> params) throws Exception {
        gr.access$3900(source, callback, action, params);
    }
}
