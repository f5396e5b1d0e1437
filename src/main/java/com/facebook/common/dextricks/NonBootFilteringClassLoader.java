package com.facebook.common.dextricks;

/**
 * Delegates to the given parent but treats com.facebook. and com.fasterxml. classes as not found
 * there.
 */
class NonBootFilteringClassLoader extends ClassLoader {

    /**
     * One instance is shared across all calls and threads; its stack trace points at class
     * initialization, not at the failed lookup.
     */
    static ClassNotFoundException mDummyException =
        new ClassNotFoundException("<optimized by NonBootFilteringClassLoader>");

    private final boolean mBetaBuild;

    public NonBootFilteringClassLoader(ClassLoader boot, boolean betaBuild) {
        super(boot);

        mBetaBuild = betaBuild;
    }

    private boolean isNonBootClass(String className) {
        if (className.startsWith("com.facebook.")) {
            return true;
        }
        if (className.startsWith("com.fasterxml.")) {
            return true;
        }

        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve)
        throws ClassNotFoundException {

        Class<?> result;
        // The resolve flag is ignored in both branches.
        if (mBetaBuild) {
            // On beta builds, fail loudly if the parent loaded a non-boot class.

            // First, load using the parent.
            result = getParent().loadClass(name);
            // The parent is asked first, so a missing non-boot class still surfaces as the
            // parent's ClassNotFoundException.
            if (isNonBootClass(name)) {
                throw new LinkageError("BootClassLoader unexpectedly loaded " + name);
            }
        } else {
            if (isNonBootClass(name)) {
                // Use a prepared exception so we don't pay for creating a new one each time.
                throw mDummyException;
            } else {
                result = getParent().loadClass(name);
            }
        }

        return result;
    }
}
