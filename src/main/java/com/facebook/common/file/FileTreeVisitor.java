package com.facebook.common.file;

import java.io.File;

/**
 * Told of each directory and file that {@link FileTree#walkFileTree} reaches.
 */
public interface FileTreeVisitor {
  /**
   * Before the directory's children are visited.
   */
  void preVisitDirectory(File directory);

  void visitFile(File file);

  /**
   * After the directory's children are visited, so the visitor may delete it once empty.
   */
  void postVisitDirectory(File directory);
}
