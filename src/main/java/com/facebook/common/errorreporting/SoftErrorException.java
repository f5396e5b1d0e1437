package com.facebook.common.errorreporting;

import org.acra.NonCrashException;

/**
 * A wrapper exception for any exception that is being soft reported.
 */
public class SoftErrorException extends Exception implements NonCrashException {

    public SoftErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Fixed label required by NonCrashException; every instance reports under the same name.
     */
    @Override
    public String getExceptionFriendlyName() {
        return "soft error";
    }
}
