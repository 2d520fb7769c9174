/*
 * Final subclass of com.bumptech.glide.request.e that pairs each single-letter override with a
 * named final method. The override forwards to that method, which calls the matching super
 * overload and casts the result to GlideRequestOptions. Java chooses which super method runs from
 * the named method's parameter types, so a(float), a(boolean), a(int, int), a(k) and a(e) each
 * reach a different parent method. Both a() and clone() go through copyOptions, and the class adds
 * no fields.
 */
package educate.dosmono.common.util;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

public final class GlideRequestOptions extends com.bumptech.glide.request.e implements Cloneable {

    /**
     * Circle crop, center crop, fit center and center inside map onto the no-argument super
     * methods g, d, f and e; each named method calls super, so none of them loops back into its
     * own override.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.e g() {
        return withCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.e d() {
        return withCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.e f() {
        return withFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.e e() {
        return withCenterInside();
    }

    /**
     * The raw Class from the parent signature is accepted here and passed on as Class<?>.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.e b(@NonNull Class objectClass) {
        return withResourceClass(objectClass);
    }

    /**
     * The raw key and Object value go to the generic withOption, so the compiler does not check
     * the key's type parameter against the value here.
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.g key, @NonNull Object value) {
        return withOption(key, value);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e b(@NonNull com.bumptech.glide.load.f decodeFormat) {
        return withDecodeFormat(decodeFormat);
    }

    /**
     * Despite the parameter name isCacheable, this override passes its value to withDontAnimate,
     * which calls super.b(boolean).
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e b(boolean isCacheable) {
        return withDontAnimate(isCacheable);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e d(@DrawableRes int resourceId) {
        return withErrorRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e c(@DrawableRes int resourceId) {
        return withPlaceholderRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e b(@NonNull com.bumptech.glide.load.engine.i diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    /**
     * Likewise, this isCacheable argument is passed on as skipMemoryCache to super.a(boolean).
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(boolean isCacheable) {
        return withSkipMemoryCache(isCacheable);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.g priority) {
        return withPriority(priority);
    }

    /**
     * Width and height pass through unchanged, with no range check in this class.
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(int width, int height) {
        return withOverrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.a.a.k downsampleStrategy) {
        return withDownsampleStrategy(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e h() {
        return withOnlyRetrieveFromCache();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.k transformation) {
        return withBitmapTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e i() {
        return withDontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.request.e other) {
        return withBaseOptions(other);
    }

    @Override
    @NonNull
    public com.bumptech.glide.request.e j() {
        return withLock();
    }

    @Override
    @NonNull
    public com.bumptech.glide.request.e k() {
        return withAutoClone();
    }

    @Override
    @CheckResult
    public com.bumptech.glide.request.e a() {
        return copyOptions();
    }

    /**
     * Returns copyOptions() instead of Object's field copy, so the result keeps the
     * GlideRequestOptions type.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    /**
     * The declared float type is what picks super.a(float) among the one-argument a overloads; a
     * boolean argument would reach the skip-memory-cache overload instead.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions withSizeMultiplier(
            @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    /**
     * Same name a as the float version; here the boolean parameter type picks the parent's
     * a(boolean).
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions withSkipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDiskCacheStrategy(
            @NonNull com.bumptech.glide.load.engine.i diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withPriority(@NonNull com.bumptech.glide.g priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withPlaceholderRes(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.c(resourceId);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withErrorRes(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.d(resourceId);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDontAnimate(boolean dontAnimate) {
        return (GlideRequestOptions) super.b(dontAnimate);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withOverrideSize(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDecodeFormat(@NonNull com.bumptech.glide.load.f decodeFormat) {
        return (GlideRequestOptions) super.b(decodeFormat);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    /**
     * The type parameter Y ties the value's type to the key for direct callers of this method.
     */
    @NonNull
    @CheckResult
    public final <Y> GlideRequestOptions withOption(@NonNull com.bumptech.glide.load.g<Y> key,
            @NonNull Y value) {
        return (GlideRequestOptions) super.a(key, value);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    /**
     * Two different classes named k are in play: com.bumptech.glide.load.a.a.k picks this
     * overload, while com.bumptech.glide.load.k<Bitmap> picks the transformation overload below.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions withDownsampleStrategy(
            @NonNull com.bumptech.glide.load.a.a.k strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withCenterCrop() {
        return (GlideRequestOptions) super.d();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withCenterInside() {
        return (GlideRequestOptions) super.e();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withFitCenter() {
        return (GlideRequestOptions) super.f();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withCircleCrop() {
        return (GlideRequestOptions) super.g();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withOnlyRetrieveFromCache() {
        return (GlideRequestOptions) super.h();
    }

    /**
     * Only a transformation typed for Bitmap is accepted here, though the override above takes a
     * raw com.bumptech.glide.load.k and passes it on unchecked.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions withBitmapTransformation(
            @NonNull com.bumptech.glide.load.k<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDontTransform() {
        return (GlideRequestOptions) super.i();
    }

    /**
     * Passing a com.bumptech.glide.request.e picks super.a(e) at compile time; the argument's
     * run-time class does not change which overload runs.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions withBaseOptions(@NonNull com.bumptech.glide.request.e o) {
        return (GlideRequestOptions) super.a(o);
    }

    @NonNull
    public final GlideRequestOptions withLock() {
        return (GlideRequestOptions) super.j();
    }

    @NonNull
    public final GlideRequestOptions withAutoClone() {
        return (GlideRequestOptions) super.k();
    }
}
