/*
 * Extends com.bumptech.glide.j so that each overridden factory method returns a GlideRequest
 * instead of the base request type, which lets callers chain the app's own request methods without
 * casting. The overrides defer to the superclass and only narrow the type of its result, except
 * a(Class), which builds its GlideRequest itself. The options override makes sure super.a always
 * receives a GlideRequestOptions.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequests extends com.bumptech.glide.j {

  public GlideRequests(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.h requestTracker,
      @NonNull com.bumptech.glide.manager.m lifecycle, @NonNull Context context) {
    super(glide, requestTracker, lifecycle, context);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> a(
      @NonNull Class<ResourceType> resourceClass) {
    // Builds the request directly, passing the inherited fields a and b together with this object
    // and the resource class.
    return new GlideRequest<>(a,this, resourceClass, b);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Bitmap> c() {
    // Like the overrides below, this keeps the superclass's result and only narrows its declared
    // type, so the behaviour matches the superclass.
    return (GlideRequest<Bitmap>) super.c();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<com.bumptech.glide.load.a.e.c> d() {
    return (GlideRequest<com.bumptech.glide.load.a.e.c>) super.d();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> e() {
    return (GlideRequest<Drawable>) super.e();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> a(@Nullable String string) {
    return (GlideRequest<Drawable>) super.a(string);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> a(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.a(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> a(@Nullable File file) {
    return (GlideRequest<Drawable>) super.a(file);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> a(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.a(model);
  }

  @Override
  protected void a(@NonNull com.bumptech.glide.request.e options) {
    // A GlideRequestOptions passes through unchanged, so an options object already of that type is
    // not wrapped twice.
    if (options instanceof GlideRequestOptions) {
      super.a(options);
    } else {
      // Wrap options of other types in GlideRequestOptions.
      super.a(new GlideRequestOptions().withBaseOptions(options));
    }
  }
}
