package com.meltarix.portal.android.lib;

/**
 * The account's sign-in is no longer valid, so a request could not be made for it.
 */
public class LoginException extends Exception {
}
