package com.facebook.common.file;

import java.io.File;

/**
 * Walks and deletes trees of files.
 */
public class FileTree {
  private FileTree() {
  }

  /**
   * Visits the directory, then each file and sub-directory below it, depth first. A directory
   * that cannot be listed is visited without children.
   */
  public static void walkFileTree(File directory, FileTreeVisitor visitor) {
    visitor.preVisitDirectory(directory);
    File[] files = directory.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          walkFileTree(file, visitor);
        } else {
          visitor.visitFile(file);
        }
      }
    }
    visitor.postVisitDirectory(directory);
  }

  /**
   * Deletes everything below the directory and keeps the directory; true if all of it went.
   */
  public static boolean deleteContents(File directory) {
    File[] files = directory.listFiles();
    boolean deleted = true;
    if (files != null) {
      for (File file : files) {
        deleted &= deleteRecursively(file);
      }
    }
    return deleted;
  }

  /**
   * Deletes the file, or the directory with everything below it; true if all of it went.
   */
  public static boolean deleteRecursively(File file) {
    if (file.isDirectory()) {
      deleteContents(file);
    }
    return file.delete();
  }
}
