package com.facebook.nobreak;

/**
 * Handed to the app module by the Application, which checks and keeps it.
 */
public class CatchMeIfYouCan {
}
