/*
 * Holds one process-wide static switch, false until some code sets it.
 */
package com.global;

public class AppFlags {
    public static boolean enabled;

}
