/*
 * Gathers many unrelated single-method callbacks in one class. Its only state, the int a fixed at
 * construction, is read by construct() alone, so every other method behaves the same for any a.
 * The methods cover width and height transforms and color ranges for a shape transition,
 * empty-collection factories, permission hooks delegating to PermissionInterceptorDefaults, OAID
 * handlers writing a static field, CardView padding upkeep where p() ends by calling q(),
 * SparseArrayCompat accessors, a MediaMetadataRetriever source and a Task continuation.
 */
package com.bumptech.glide;

import transform.ColorRange;
import transform.ColorRangeSource;
import transform.StartAccelerateContinuation;
import transform.TransformSource;
import transform.TransformValues;
import gradient.GradientSource;
import gradient.MathUtils;
import gradient.ScaleSource;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import androidx.cardview.widget.CardView;
import androidx.collection.SparseArrayCompat;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.FocusStrategy$CollectionAdapter;

import com.airbnb.lottie.value.Keyframe;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.gson.internal.ObjectConstructor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.nimbusds.jose.shaded.gson.internal.LinkedTreeMap;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import card.CardDrawable;
import card.CardMath;
import delegate.CardParams;
import media.ByteBufferDataSource;
import media.SetSub2Continuation;
import permission.PermissionInterceptorDefaults;

public class d implements e_2, IGetter, ColorRangeSource, TransformSource, GradientSource, ScaleSource, com.airbnb.lottie.animation.keyframe.a_2, Continuation, ObjectConstructor, OnPermissionInterceptor, com.nimbusds.jose.shaded.gson.internal.ObjectConstructor, SetSub2Continuation, zze, FocusStrategy$CollectionAdapter, RequestManagerTreeNode {
    public final int a;

    public d(int type) {
        this.a = type;
    }

    @Override
    public void a(RectF rectF, float fraction, TransformValues transformValues) {
        // Each side moves inward by half the width difference times fraction, so the rect narrows
        // symmetrically and its height is unchanged; e.g. widths 100 and 60 at fraction 0.5 give
        // abs = 10, adding 10 to left and taking 10 from right. d() does the same.
        float abs = (Math.abs(transformValues.endWidth - transformValues.startWidth) / 2.0f) * fraction;
        rectF.left += abs;
        rectF.right -= abs;
    }

    @Override
    public boolean b(float value) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Keyframe c() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public Object construct() {
        // Each call returns a new empty instance; e.g. a = 14 yields an ArrayDeque, and any value
        // other than 8, 9, 10, 14 or 15 falls through to LinkedTreeMap.
        switch (this.a) {
            case 8:
                return new LinkedHashSet();
            case 9:
                return new ConcurrentSkipListMap();
            case 10:
                return new LinkedHashMap();
            case 14:
                return new ArrayDeque();
            case 15:
                return new ConcurrentHashMap();
            default:
                return new LinkedTreeMap();
        }
    }

    @Override
    public void d(RectF rectF, float fraction, TransformValues transformValues) {
        float abs = (Math.abs(transformValues.endWidth - transformValues.startWidth) / 2.0f) * fraction;
        rectF.left += abs;
        rectF.right -= abs;
    }

    @Override
    public void deniedPermissionRequest(Activity activity, List list, List resultList, boolean flag, OnPermissionCallback onPermissionCallback) {
        // Every permission hook forwards its arguments unchanged to PermissionInterceptorDefaults,
        // passing this as the interceptor.
        PermissionInterceptorDefaults.deniedPermissionRequest(this, activity, list, resultList, flag, onPermissionCallback);
    }

    @Override
    public ColorRange e(float fraction, float fractionStart, float fractionEnd) {
        // Both values come from interpolateInt over fractionStart to fractionEnd with swapped
        // endpoints, 255 and 0 for the first and 0 and 255 for the second; n() is identical but
        // uses MathUtils instead of StartAccelerateContinuation.
        return new ColorRange(StartAccelerateContinuation.interpolateInt(255, fractionStart, fractionEnd, 0, fraction), StartAccelerateContinuation.interpolateInt(0, fractionStart, fractionEnd, 255, fraction), false);
    }

    @Override
    public boolean f(float value) {
        return false;
    }

    @Override
    public void finishPermissionRequest(Activity activity, List list, boolean flag, OnPermissionCallback onPermissionCallback) {
        PermissionInterceptorDefaults.finishPermissionRequest(this, activity, list, flag, onPermissionCallback);
    }

    @Override
    public boolean g(TransformValues transformValues) {
        // True when the width shrinks from start to end; j() makes the same test.
        return transformValues.startWidth > transformValues.endWidth;
    }

    @Override
    public Object get(Object obj, int index) {
        // Reads by position, not by key, so index must lie in 0 until size(obj); a stored value of
        // another type fails the cast with ClassCastException.
        return (AccessibilityNodeInfoCompat) ((SparseArrayCompat) obj).valueAt(index);
    }

    @Override
    public Set getDescendants() {
        return Collections.emptySet();
    }

    @Override
    public void grantedPermissionRequest(Activity activity, List list, List resultList, boolean flag, OnPermissionCallback onPermissionCallback) {
        PermissionInterceptorDefaults.grantedPermissionRequest(this, activity, list, resultList, flag, onPermissionCallback);
    }

    @Override
    public TransformValues h(float fraction, float fractionStart, float fractionEnd, float startWidth, float startHeight, float endWidth, float endHeight) {
        // Both sides are scaled to one shared height; e.g. startHeight 200, endHeight 100 and an
        // interpolated height of 150 give startScale 0.75 and endScale 1.5, so the widths become
        // startWidth*0.75 and endWidth*1.5. A zero start or end height yields Infinity or NaN
        // rather than an exception. k() differs only in its interpolator.
        float height = MathUtils.interpolate(startHeight, endHeight, fractionStart, fractionEnd, fraction, true);
        float startScale = height / startHeight;
        float endScale = height / endHeight;
        return new TransformValues(startScale, endScale, startWidth * startScale, height, endWidth * endScale, height);
    }

    @Override
    public void i(MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
        // obj must be a ByteBuffer, else the cast throws ClassCastException.
        mediaMetadataRetriever.setDataSource(new ByteBufferDataSource((ByteBuffer) obj));
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean j(TransformValues transformValues) {
        return transformValues.startWidth > transformValues.endWidth;
    }

    @Override
    public TransformValues k(float fraction, float fractionStart, float fractionEnd, float startWidth, float startHeight, float endWidth, float endHeight) {
        float height = StartAccelerateContinuation.interpolate(startHeight, endHeight, fractionStart, fractionEnd, fraction, true);
        float startScale = height / startHeight;
        float endScale = height / endHeight;
        return new TransformValues(startScale, endScale, startWidth * startScale, height, endWidth * endScale, height);
    }

    @Override
    public float l() {
        return 1.0f;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List list, OnPermissionCallback onPermissionCallback) {
        PermissionInterceptorDefaults.launchPermissionRequest(this, activity, list, onPermissionCallback);
    }

    @Override
    public float m() {
        return 0.0f;
    }

    @Override
    public ColorRange n(float fraction, float fractionStart, float fractionEnd) {
        return new ColorRange(MathUtils.interpolateInt(255, fractionStart, fractionEnd, 0, fraction), MathUtils.interpolateInt(0, fractionStart, fractionEnd, 255, fraction), false);
    }

    public boolean o(CharSequence charSequence) {
        // Null gives false, as instanceof never matches null.
        return charSequence instanceof PrecomputedTextCompat;
    }

    @Override
    public void onOAIDGetComplete(String str) {
        // The static DeviceIdentifier.d takes the latest outcome: the OAID here, or an empty
        // string from onOAIDGetError.
        DeviceIdentifier.d = str;
    }

    @Override
    public void onOAIDGetError(Exception exc) {
        DeviceIdentifier.d = "";
    }

    public void p(float radius, CardParams cardParams) {
        CardDrawable cardDrawable = (CardDrawable) ((Drawable) cardParams.drawable);
        CardView cardView = (CardView) cardParams.cardView;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // Floats are compared exactly, so any change in radius or in either CardView flag copies
        // all three values, recomputes the drawable's bounds and requests a redraw; if nothing
        // changed the drawable is untouched, but q() still reapplies padding.
        if (radius != cardDrawable.radius || cardDrawable.useCompatPadding != useCompatPadding || cardDrawable.preventCornerOverlap != preventCornerOverlap) {
            cardDrawable.radius = radius;
            cardDrawable.useCompatPadding = useCompatPadding;
            cardDrawable.preventCornerOverlap = preventCornerOverlap;
            cardDrawable.updateBounds(null);
            cardDrawable.invalidateSelf();
        }
        q(cardParams);
    }

    public void q(CardParams cardParams) {
        // With compat padding off, all four sides get 0 and the drawable is not consulted.
        if (!((CardView) cardParams.cardView).getUseCompatPadding()) {
            cardParams.setPadding(0, 0, 0, 0);
            return;
        }
        CardDrawable cardDrawable = (CardDrawable) ((Drawable) cardParams.drawable);
        float radius = cardDrawable.radius;
        float shadowSize = cardDrawable.shadowSize;
        CardView cardView = (CardView) cardParams.cardView;
        // Paddings round up to whole pixels, e.g. 4.2 becomes 5; left and right share horizontal,
        // top and bottom share vertical.
        int horizontal = (int) Math.ceil((double) CardMath.calculateHorizontalPadding(radius, shadowSize, cardView.getPreventCornerOverlap()));
        int vertical = (int) Math.ceil((double) CardMath.calculateVerticalPadding(radius, shadowSize, cardView.getPreventCornerOverlap()));
        cardParams.setPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public int size(Object obj) {
        return ((SparseArrayCompat) obj).size();
    }

    @Override
    public Object then(Task task) throws ApiException {
        // A true result completes with null; false throws ApiException with status code 13; a null
        // result fails on unboxing with NullPointerException.
        if (((Boolean) task.getResult()).booleanValue()) {
            return null;
        }
        throw new ApiException(new Status(13, "listener already unregistered"));
    }
}
