/*
 * Glide CustomViewTarget bound to the given View that keeps the index passed at construction in f;
 * the load-failed, resource-cleared and resource-ready callbacks each read that index and
 * otherwise leave the view unchanged.
 */
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public final class i_2 extends CustomViewTarget {
    public final int f;

    public i_2(int index, View view) {
        super(view);
        this.f = index;
    }

    private final void a(Drawable drawable) {
    }

    private final void b(Drawable drawable) {
    }

    private final void c(Drawable drawable) {
    }

    private final void d(Drawable drawable) {
    }

    private final void e(Object obj, Transition transition) {
    }

    private final void f(Object obj, Transition transition) {
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        int index = this.f;
    }

    @Override
    public final void onResourceCleared(Drawable drawable) {
        int index = this.f;
    }

    @Override
    public final void onResourceReady(Object obj, Transition transition) {
        int index = this.f;
    }
}
