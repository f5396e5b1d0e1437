package com.facebook.inject;

/**
 * Whether a module dependency is visible to the modules that depend on the requiring module.
 */
public class DependencyVisibilityImpl {
  private boolean mPublic = true;

  public void setPublic(boolean isPublic) {
    mPublic = isPublic;
  }

  public boolean isPublic() {
    return mPublic;
  }
}
