package com.facebook.common.uri;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.lang.annotation.Annotation;

/**
 * Maps incoming URIs (from e.g. other applications) to Intents for starting the correct activity.
 * URIs templates are defined in a map using the UriTemplateMap class.
 */
public abstract class UriIntentBuilder {

  /**
   * Each builder owns its own map, filled only through the mapNative overloads.
   */
  private UriTemplateMap<IUriTemplateIntentBuilder> mUriTemplateMap =
      new UriTemplateMap<IUriTemplateIntentBuilder>();

  /**
   * Given a Context to make the Intent in, as well as a prepared URI string, map the URI to
   * an activity and return the correct Intent.
   *
   * @param context Context to create the Intent with
   * @param uri     Prepared URI to map to an Intent
   * @return Intent for activity to handle the passed in URI or null if no such URI can be
   *  found.
   */
  public Intent getIntentForUri(Context context, String uri) {
    // Checked on every lookup, so a flag change takes effect without re-registering mappings.
    if (!isEnabled()) {
      return null;
    }

    UriTemplateMap.UriMatch<IUriTemplateIntentBuilder> match;
    try {
      // A malformed URI and an unmatched URI both yield null, so callers cannot tell them apart.
      match = mUriTemplateMap.get(uri);
      if (match == null) {
        return null;
      }
    } catch (UriTemplateMap.InvalidUriException e) {
      return null;
    }

    // Template parameters arrive as a Bundle, and the builders here copy it into Intent extras.
    return match.value.buildIntent(context, match.parameters);
  }

  /**
   * Subclasses can override this to disable their mappings.
   * This can be used to check for feature flags.
   */
  protected abstract boolean isEnabled();

  /**
   * Add a native mapping.
   *
   * @param uriTemplate URI Template
   * @param activityClass Implementation of Activity to launch with passed in URL parameters
   */
  protected void mapNative(
       String uriTemplate, Class<? extends Activity> activityClass) {
    // Same as the three-argument form with no extra Bundle.
    mapNative(uriTemplate, activityClass, null);
  }

  /**
   * Map URLs to start the passed in component.
   *
   * @param uriTemplate URI Template
   * @param name Name of class implementing the Activity to launch for this URL.
   */
  protected void mapNative(String uriTemplate, ComponentName name) {
    // A bad template is logged and skipped rather than thrown. Registration goes on, and that
    // template simply never matches. The other overloads follow the same rule.
    try {
      mUriTemplateMap.put(uriTemplate, new UriComponentBuilder(name));
    } catch (UriTemplateMap.InvalidUriTemplateException e) {
      BLog.e(this.getClass(), "Invalid uri template: " + uriTemplate, e);
    }
  }

  /**
   * Add a native mapping.
   *
   * @param uriTemplate URI Template
   * @param activityClass Implementation of Activity to launch with passed in URL parameters
   * @param otherExtras Bundle of extras that should be included whenever we make the intent
   */
  protected void mapNative(
       String uriTemplate,
       Class<? extends Activity> activityClass,
       Bundle otherExtras) {
    try {
      mUriTemplateMap.put(
          uriTemplate,
          new UriBuilder(activityClass, otherExtras));
    } catch (UriTemplateMap.InvalidUriTemplateException e) {
      BLog.e(this.getClass(), "Invalid uri template: " + uriTemplate, e);
    }
  }

  /**
   * Add a mapping for an Activity implementation which supports launching URLs to display
   * specific Fragments of an app. The selected fragment's id will be passed to the Activity via
   * the Intent extra "target_fragment". If you don't have an app with a single Activity switching
   * between Fragments in a FragmentManager, you probably don't need to use this.
   *
   * @param uriTemplate URI Template
   * @param activityAnnotation Annotation for the app wide Activity implementation which supports
   *                           switching between fragments
   * @param fragmentId The id of the specific fragment the Activity should display
   */
  protected void mapNative(
      String uriTemplate,
      Class<? extends Annotation> activityAnnotation,
      int fragmentId) {
    mapNative(uriTemplate, activityAnnotation, fragmentId, null);
  }

  /**
   * Add a mapping for an Activity implementation which supports launching URLs to display
   * specific Fragments of an app. The selected fragment's id will be passed to the Activity via
   * the Intent extra "target_fragment". If you don't have an app with a single Activity switching
   * between Fragments in a FragmentManager, you probably don't need to use this.
   *
   * @param uriTemplate URI Template
   * @param activityAnnotation Annotation for the app wide Activity implementation which supports
   *                           switching between fragments
   * @param fragmentId The id of the specific fragment the Activity should display
   * @param otherExtras Bundle of extras that should be included whenever we make the intent
   */
  protected void mapNative(
      String uriTemplate,
      Class<? extends Annotation> activityAnnotation,
      int fragmentId,
      Bundle otherExtras) {
    try {
      mUriTemplateMap.put(
          uriTemplate,
          new FragmentUriBuilder(fragmentId, activityAnnotation, otherExtras));
    } catch (UriTemplateMap.InvalidUriTemplateException e) {
      BLog.e(this.getClass(), "Invalid uri template: " + uriTemplate, e);
    }
  }

  @VisibleForTesting
  protected void mapNative(
      String uriTemplate,
      IUriTemplateIntentBuilder builder) {
    try {
      mUriTemplateMap.put(uriTemplate, builder);
    } catch (UriTemplateMap.InvalidUriTemplateException e) {
      BLog.e(this.getClass(), "Invalid uri template: " + uriTemplate, e);
    }
  }

  private static class UriComponentBuilder implements IUriTemplateIntentBuilder {

    private final ComponentName mComponent;

    public UriComponentBuilder(ComponentName component) {
      mComponent = component;
    }

    @Override
    public Intent buildIntent(Context context, Bundle parameters) {
      // Explicit component Intent. The URI parameters are its only extras.
      Intent intent = new Intent();
      intent.setComponent(mComponent);
      if (parameters != null) {
        intent.putExtras(parameters);
      }
      return intent;
    }
  }

  private static class FragmentUriBuilder implements IUriTemplateIntentBuilder {

    private final int mTargetFragment;
    private final Class<? extends Annotation> mActivityAnnotation;
    private final Bundle mOtherExtras;

    public FragmentUriBuilder(
        int fragment,
        Class<? extends Annotation> annotation,
        Bundle otherExtras) {
      mTargetFragment = fragment;
      mActivityAnnotation = annotation;
      mOtherExtras = otherExtras;
    }

    @Override
    public Intent buildIntent(Context context, Bundle parameters) {
      // The Activity class is resolved when the Intent is built, from the injector for this
      // context. The annotation is the key, so each injector decides which class is launched.
      FbInjector injector = FbInjector.get(context);
      Class<? extends Activity> implementingClass = injector.getInstance(
          Key.get(
            new TypeLiteral<Class<? extends Activity>>() {},
            mActivityAnnotation));
      Intent result = new Intent(context, implementingClass);
      // Set first, so a "target_fragment" key in otherExtras or in the URI parameters overrides
      // it.
      result.putExtra("target_fragment", mTargetFragment);
      if (mOtherExtras != null) {
        result.putExtras(mOtherExtras);
      }
      // URI parameters go last, so they override otherExtras with the same key.
      if (parameters != null) {
        result.putExtras(parameters);
      }
      return result;
    }
  }

  public static class UriBuilder implements IUriTemplateIntentBuilder {

    private final Class<? extends Activity> mActivityClass;
    private final Bundle mOtherExtras;

    public UriBuilder(Class<? extends Activity> activityClass) {
      this(activityClass, null);
    }

    public UriBuilder(Class<? extends Activity> activityClass, Bundle otherExtras) {
      mActivityClass = activityClass;
      mOtherExtras = otherExtras;
    }

    @Override
    public Intent buildIntent(Context context, Bundle parameters) {
      // Same order as FragmentUriBuilder: otherExtras first, then URI parameters, which win on
      // equal keys.
      Intent result = new Intent(context, mActivityClass);
      if (mOtherExtras != null) {
        result.putExtras(mOtherExtras);
      }
      if (parameters != null) {
        result.putExtras(parameters);
      }
      return result;
    }
  }

  /**
   * parameters may be null, and every builder here checks for that. Builders wrapped by
   * UriFlaggedIntentBuilder must return a non-null Intent.
   */
  protected interface IUriTemplateIntentBuilder {
    public Intent buildIntent(Context context, Bundle parameters);
  }
}
