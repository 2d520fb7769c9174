/*
 * Typed wrapper over com.bumptech.glide.i: each single-letter override a(...) forwards to a named
 * method such as loadUri or withListener. That method calls the matching super.a overload and
 * casts the result back to GlideRequest<TranscodeType>, so chained calls keep this type. b() and
 * clone() both go to copy(), which casts the result of super.b().
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequest<TranscodeType> extends com.bumptech.glide.i<TranscodeType> implements Cloneable {
  /**
   * Package-private, so only code in this package can create instances; the four arguments pass to
   * super unchanged.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull com.bumptech.glide.j requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

    /**
     * The named methods call super rather than this.a, and that keeps these overrides from calling
     * themselves without end.
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.i a(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.i a(@Nullable com.bumptech.glide.request.d listener) {
        return withListener(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.i a(@NonNull com.bumptech.glide.request.e options) {
        return withOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.i a(@Nullable File file) {
        return loadFile(file);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.i a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceId(resourceId);
    }

    /**
     * The overload is chosen by static type: loadObject's Object argument reaches super.a(Object),
     * while loadString and loadUri reach the String and Uri overloads.
     */
    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.i a(@Nullable Object other) {
        return loadObject(other);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.i a(@Nullable String other) {
        return loadString(other);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.i b() {
    	return copy();
    }

    /**
     * Returns copy() instead of Object's field-by-field clone, so the result keeps the
     * GlideRequest type.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
    	return copy();
    }

	/**
	 * The cast checks only the class at run time; if super returns something other than a
	 * GlideRequest, a ClassCastException is thrown here.
	 */
	@NonNull
	@CheckResult
	public GlideRequest<TranscodeType> withOptions(@NonNull com.bumptech.glide.request.e options) {
		return (GlideRequest<TranscodeType>) super.a(options);
	}

	@NonNull
	@CheckResult
	public GlideRequest<TranscodeType> withListener(
			@Nullable com.bumptech.glide.request.d<TranscodeType> listener) {
		return (GlideRequest<TranscodeType>) super.a(listener);
	}

	@NonNull
	@CheckResult
	public GlideRequest<TranscodeType> loadObject(@Nullable Object other) {
		return (GlideRequest<TranscodeType>) super.a(other);
	}

	@NonNull
	@CheckResult
	public GlideRequest<TranscodeType> loadString(@Nullable String other) {
		return (GlideRequest<TranscodeType>) super.a(other);
	}

	@NonNull
	@CheckResult
	public GlideRequest<TranscodeType> loadUri(@Nullable Uri other) {
		return (GlideRequest<TranscodeType>) super.a(other);
	}

	@NonNull
	@CheckResult
	public GlideRequest<TranscodeType> loadFile(@Nullable File other) {
		return (GlideRequest<TranscodeType>) super.a(other);
	}

	@NonNull
	@CheckResult
	public GlideRequest<TranscodeType> loadResourceId(
			@DrawableRes @RawRes @Nullable Integer resourceId) {
		return (GlideRequest<TranscodeType>) super.a(resourceId);
	}

	@CheckResult
	public GlideRequest<TranscodeType> copy() {
		return (GlideRequest<TranscodeType>) super.b();
	}
}
