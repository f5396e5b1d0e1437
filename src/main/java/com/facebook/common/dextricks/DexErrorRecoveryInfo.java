/*
 * Collects dex loading failures through a Builder and freezes them into an immutable summary. The
 * Builder counts FileOutputStream and TryLock failures separately and keeps only the first
 * non-null exception. A package-not-found failure only sets a flag. The built object exposes that
 * exception, a fixed tag and a one-line text of the counts.
 */
package com.facebook.common.dextricks;

// Failure counts and the first failure seen while loading dex files.
public class DexErrorRecoveryInfo {
    private final Exception firstException;
    private final int fileOutputStreamFailureCount;
    private final int tryLockFailureCount;
    private final boolean packageNotFoundFailure;

    private DexErrorRecoveryInfo(Exception e,
                                 int fileOutputStreamFailureCount,
                                 int tryLockFailureCount,
                                 boolean packageNotFoundFailure) {
        this.firstException = e;
        this.fileOutputStreamFailureCount = fileOutputStreamFailureCount;
        this.tryLockFailureCount = tryLockFailureCount;
        this.packageNotFoundFailure = packageNotFoundFailure;
    }

    /**
     * Only the stored exception decides this, so a result with just the package-not-found flag set
     * still reports empty.
     */
    public boolean isEmpty() {
        return firstException == null;
    }

    public String getTag() {
        return "DexLibLoader_ERROR_RECOVERY";
    }

    public Exception getException() {
        return firstException;
    }

    @Override
    public String toString() {
        // Example: one FileOutputStream failure and two TryLock failures give "error counts:
        // FileOutputStream=1 TryLock=2 PackageNotFoundFailure=false".
        StringBuilder sb = new StringBuilder();
        sb.append("error counts:");
        sb.append(" FileOutputStream=").append(fileOutputStreamFailureCount);
        sb.append(" TryLock=").append(tryLockFailureCount);
        sb.append(" PackageNotFoundFailure=").append(packageNotFoundFailure);
        return sb.toString();
    }

    static Builder builder() {
        return new Builder();
    }

    static class Builder {
        private Exception firstException;
        private int fileOutputStreamFailureCount;
        private int tryLockFailureCount;
        private boolean packageNotFoundFailure;

        DexErrorRecoveryInfo build() {
            return new DexErrorRecoveryInfo(firstException, fileOutputStreamFailureCount,
                    tryLockFailureCount, packageNotFoundFailure);
        }

        Builder addFileOutputStreamFailure(Exception e) {
            fileOutputStreamFailureCount++;
            return addFailure(e);
        }

        Builder addTryLockFailure(Exception e) {
            tryLockFailureCount++;
            return addFailure(e);
        }

        Builder addPackageNotFoundFailure() {
            packageNotFoundFailure = true;
            return this;
        }

        /**
         * Keeps the earliest non-null exception, so a TryLock failure followed by a
         * FileOutputStream failure stores the TryLock one. A null argument leaves the slot open
         * for a later exception, even though the caller has already bumped its counter.
         */
        private Builder addFailure(Exception e) {
            if (firstException == null) {
                firstException = e;
            }
            return this;
        }
    }
}
