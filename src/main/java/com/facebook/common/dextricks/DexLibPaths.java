/*
 * Supplies the working locations used for dex handling by passing a fixed name for each through
 * the injected PathTransformer, which decides where that name ends up. Nothing is cached, so each
 * getter calls the transformer again.
 */
package com.facebook.common.dextricks;

import java.io.File;

class DexLibPaths {
    interface PathTransformer {
        File transform(String name);
    }

    private final PathTransformer mPathTransformer;

    DexLibPaths(PathTransformer pathTransformer) {
        mPathTransformer = pathTransformer;
    }

    final File getDexOutputPath() {
        return mPathTransformer.transform("dex");
    }

    final File getOptimizedDexOutputPath() {
        return mPathTransformer.transform("outdex");
    }

    final File getSecondaryProgramDexPath() {
        return mPathTransformer.transform("secondary_program_dex");
    }

    /**
     * The flag is a file named corrupted inside whatever location the transformer returns for the
     * secondary program dex name.
     */
    final File getSecondaryProgramDexCorruptedFlagFile() {
        final File dir = getSecondaryProgramDexPath();
        return new File(dir, "corrupted");
    }

    final File getSecondaryProgramDexOptPath() {
        return mPathTransformer.transform("secondary_program_dex_opt");
    }

    final File getTempDexPath() {
        return mPathTransformer.transform("temp_dex");
    }
}
