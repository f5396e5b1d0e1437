package com.facebook.dash.launchables.compatibility;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.facebook.dash.launchables.util.ApiVersionCheckHelper;

/**
 * Call api level 11+ using a wrapper method that allows access
 */
public class CompatApiLevel11 {

  /**
   * One instance serves every call below API 11, so the update and the copy out of it must run
   * back to back on one thread.
   */
  private static TransformationInfo sTranformationInfo = new TransformationInfo();

  /**
   * This class only holds static helpers. The throw also stops instances being made through
   * reflection.
   */
  private CompatApiLevel11() {
    throw new AssertionError();
  }

  public static void getMatrix(View target, Matrix matrix) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      ApiWrapperMethods.getMatrix(target, matrix);
    } else {
      // The size check inside update means the pivot is only recomputed when the view's bounds
      // change.
      sTranformationInfo.update(target);
      // Copied into the caller's matrix because the shared matrix is overwritten by the next call.
      matrix.set(sTranformationInfo.mMatrix);
    }
  }

  public static int getPreviewImage(AppWidgetProviderInfo appWidgetProviderInfo) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      return ApiWrapperMethods.getPreviewImage(appWidgetProviderInfo);
    } else {
      return 0;
    }
  }

  public static boolean isHardwareAccelerated(View view) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      return ApiWrapperMethods.isHardwareAccelerated(view);
    } else {
      return false;
    }
  }

  public static PorterDuffXfermode createPorterDuffXfermodeAdd() {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      return ApiWrapperMethods.createPorterDuffXfermodeAdd();
    } else {
      return new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    }
  }

  public static void setMotionEventSplittingEnabled(ViewGroup target, boolean isEnabled) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      ApiWrapperMethods.setMotionEventSplittingEnabled(target, isEnabled);
    }
  }

  public static int getLauncherLargeIconDensity(ActivityManager activityManager) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      return ApiWrapperMethods.getLauncherLargeIconDensity(activityManager);
    } else {
      return DisplayMetrics.DENSITY_DEFAULT;
    }
  }

  public static boolean isExternalStorageEmulated() {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      return ApiWrapperMethods.isExternalStorageEmulated();
    } else {
      return false;
    }
  }

  public static boolean isRunningInTestHarness() {
    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      return ApiWrapperMethods.isRunningInTestHarness();
    } else {
      return false;
    }
  }

  /**
   * These are kept in a nested class so API 11 members are only resolved when the class is first
   * used. That happens after the version check, so older runtimes never load them.
   */
  @TargetApi(11)
  private static class ApiWrapperMethods {

    private static void getMatrix(View target, Matrix matrix) {
      matrix.set(target.getMatrix());
    }

    private static int getPreviewImage(AppWidgetProviderInfo appWidgetProviderInfo) {
      return appWidgetProviderInfo.previewImage;
    }

    private static boolean isHardwareAccelerated(View view) {
      return view.isHardwareAccelerated();
    }

    private static PorterDuffXfermode createPorterDuffXfermodeAdd() {
      return new PorterDuffXfermode(PorterDuff.Mode.ADD);
    }

    private static void setMotionEventSplittingEnabled(ViewGroup target, boolean isEnabled) {
      target.setMotionEventSplittingEnabled(isEnabled);
    }

    private static int getLauncherLargeIconDensity(ActivityManager activityManager) {
      return activityManager.getLauncherLargeIconDensity();
    }

    private static boolean isExternalStorageEmulated() {
      return Environment.isExternalStorageEmulated();
    }

    private static boolean isRunningInTestHarness() {
      return ActivityManager.isRunningInTestHarness();
    }
  }

  private static class TransformationInfo {
    /**
     * The key matrix for the View; updated during {@link #update(View)}.
     */
    private final Matrix mMatrix = new Matrix();

    /**
     * Whether the matrix computed by the last {@link #update(View)} is the identity.
     */
    private boolean mMatrixIsIdentity = true;

    /**
     * Camera used for 3D rotations; created lazily.
     */
    private Camera mCamera = null;

    /**
     * Scratch matrix for 3D rotations; created together with the camera.
     */
    private Matrix matrix3D = null;

    private int mPrevWidth = -1;
    private int mPrevHeight = -1;

    private Matrix mInverseMatrix;

    /**
     * The degrees by which the view is rotated around the vertical axis.
     */
    @ViewDebug.ExportedProperty
    float mRotationY = 0f;

    /**
     * The degrees by which the view is rotated around the horizontal axis.
     */
    @ViewDebug.ExportedProperty
    float mRotationX = 0f;

    /**
     * The degrees by which the view is rotated around the z axis.
     */
    @ViewDebug.ExportedProperty
    float mRotation = 0f;

    /**
     * The amount that the view is translated in the x direction.
     */
    @ViewDebug.ExportedProperty
    float mTranslationX = 0f;

    /**
     * The amount that the view is translated in the y direction.
     */
    @ViewDebug.ExportedProperty
    float mTranslationY = 0f;

    /**
     * The amount that the view is scaled in x around the pivot point, as a proportion of
     * the view's unscaled width. A value of 1, the default, means that no scaling is applied.
     */
    @ViewDebug.ExportedProperty
    float mScaleX = 1f;

    /**
     * The amount that the view is scaled in y around the pivot point, as a proportion of
     * the view's unscaled height. A value of 1, the default, means that no scaling is applied.
     */
    @ViewDebug.ExportedProperty
    float mScaleY = 1f;

    /**
     * The x location of the point around which the view is rotated and scaled.
     */
    @ViewDebug.ExportedProperty
    float mPivotX = 0f;

    /**
     * The y location of the point around which the view is rotated and scaled.
     */
    @ViewDebug.ExportedProperty
    float mPivotY = 0f;

    @ViewDebug.ExportedProperty
    float mAlpha = 1f;

    /**
     * Updates the matrix based on the current rotation, scale, and pivot properties.
     */
    public void update(View target) {
      int left = target.getLeft();
      int top = target.getTop();
      int right = target.getRight();
      int bottom = target.getBottom();
      // The pivot follows the view centre and is reset whenever the size changes. For example,
      // bounds 0..200 by 0..100 give a pivot of (100, 50).
      if (right - left != mPrevWidth || bottom - top != mPrevHeight) {
        // Recalculate width/height
        mPrevWidth = right - left;
        mPrevHeight = bottom - top;
        mPivotX = mPrevWidth / 2.0f;
        mPivotY = mPrevHeight / 2.0f;
      }

      mMatrix.reset();
      // Float.compare treats -0f as different from 0, so a rotation of -0f takes the camera
      // branch.
      if (Float.compare(mRotationX, 0) == 0 && Float.compare(mRotationY, 0) == 0) {
        // Each pre call applies before the earlier ones. Points are scaled first, then rotated
        // about the pivot, then translated.
        mMatrix.setTranslate(mTranslationX, mTranslationY);
        mMatrix.preRotate(mRotation, mPivotX, mPivotY);
        mMatrix.preScale(mScaleX, mScaleY, mPivotX, mPivotY);
      } else {
        if (mCamera == null) {
          mCamera = new Camera();
          matrix3D = new Matrix();
        }

        // Saved and restored around the rotations so they do not build up in the camera across
        // updates.
        mCamera.save();
        // The scale goes into mMatrix first. postConcat then applies the 3D part after the scale.
        mMatrix.preScale(mScaleX, mScaleY, mPivotX, mPivotY);
        mCamera.rotateX(mRotationX);
        mCamera.rotateY(mRotationY);
        // Camera turns about Z the other way from Matrix.preRotate, so the sign is flipped to
        // match the 2D branch.
        mCamera.rotateZ(-mRotation);
        mCamera.getMatrix(matrix3D);
        // The camera rotates about the origin, so the pivot is moved to the origin first. It is
        // moved back afterwards, together with the translation.
        matrix3D.preTranslate(-mPivotX, -mPivotY);
        matrix3D.postTranslate(mPivotX + mTranslationX, mPivotY + mTranslationY);
        mMatrix.postConcat(matrix3D);
        mCamera.restore();
      }
      mMatrixIsIdentity = mMatrix.isIdentity();
    }
  }
}
