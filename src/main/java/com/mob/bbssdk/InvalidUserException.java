/*
 * Checked exception with no members of its own; it serves only as a distinct error type.
 */
package com.mob.bbssdk;

public class InvalidUserException extends Exception {

}
