/*
 * Test assertions for background tasks, selected by class-name prefix. For each task whose fully
 * qualified class name starts with one of the given package prefixes, it asserts that getTags
 * shares at least one tag with the expected set. It then asserts that the number of such tasks
 * equals expectedNumTasks. The single-tag method wraps its tag in a set and delegates.
 */
package com.facebook.backgroundtasks;

import com.google.common.collect.ImmutableSet;

import java.lang.annotation.Annotation;
import java.util.Set;

import junit.framework.Assert;

public class BackgroundTaskTestUtil {
  public static void verifyTasksWithPackageNamesHaveTag(
      Set<BackgroundTask> backgroundTasks,
      Set<String> packageNames,
      Class<? extends Annotation> tag,
      int expectedNumTasks) {
    // A one-element set, so the at-least-one check becomes "has exactly this tag".
    ImmutableSet<? extends Class<? extends Annotation>> tags = ImmutableSet.of(tag);
    verifyTasksWithPackageNamesHaveAtLeastOneTag(
        backgroundTasks,
        packageNames,
        tags,
        expectedNumTasks);
  }

  public static void verifyTasksWithPackageNamesHaveAtLeastOneTag(
      Set<BackgroundTask> backgroundTasks,
      Set<String> packageNames,
      Set<? extends Class<? extends Annotation>> tags,
      int expectedNumTasks) {
    int count = 0;
    for (BackgroundTask backgroundTask : backgroundTasks) {
      String matchingPackageName = null;
      // The first matching prefix is kept only for the failure message; the break means each task
      // is counted once even if several prefixes match.
      for (String packageName : packageNames) {
        if (backgroundTask.getClass().getName().startsWith(packageName)) {
          matchingPackageName = packageName;
          break;
        }
      }
      if (matchingPackageName != null) {
        Assert.assertTrue(
            backgroundTask.getClass().getName() + " does not contain one of " + tags +
                ". If you're hitting this assert, it probably means you need to override getTags " +
                "in your background task. If your tag isn't related to this tag, it probably " +
                "shouldn't be in the " + matchingPackageName + " package.",
            containsOneOf(backgroundTask.getTags(), tags));
        count++;
      }
    }
    Assert.assertEquals(
        "Wrong number of expected background tasks. If you're hitting this assert, it probably " +
            "means that you added or removed a background task and need to update the test. You " +
            "can simply update this number to reflect the change.",
        expectedNumTasks,
        count);
  }

  /**
   * Raw sets compared with contains; returns false when items is empty.
   */
  private static boolean containsOneOf(Set container, Set items) {
    for (Object item : items) {
      if (container.contains(item)) {
        return true;
      }
    }
    return false;
  }

}
