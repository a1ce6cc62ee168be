/*
 * Wraps android.util.Log behind a global on/off switch and a numeric level; while the switch is
 * off, every method returns 0 without logging. The level is set from named strings, and debug and
 * error log only at level 2 or higher, while info and warn check just the switch. Each method
 * passes back Log's return value, or 0 when the message is suppressed. The overloads without a tag
 * use a fixed tag.
 */
package com.valravik.android.utils;

import android.util.Log;

/**
 * Logging utilities, gated by an enabled flag and a log level.
 */
public final class PyzeLog {

	/**
	 * Logging stays off until setEnabled(true) is called, whatever the level.
	 */
	private static boolean enabled = false;

	// 1 = minimal, 2 = errors, 3 = warnings, 4 = all
	private static int level = 1;

	public static void setEnabled(boolean isLoggingEnabled) {
		enabled = isLoggingEnabled;
	}

	/**
	 * Matching ignores case, for example "pyzeloglevelall" sets 4. Any other string, null
	 * included, leaves the current level unchanged.
	 */
	public static void setLevel (String pyzeLogLevel)
	{
	    if ("PyzelogLevelMinimal".equalsIgnoreCase (pyzeLogLevel))
	        level = 1;
	    else if ("PyzelogLevelErrors".equalsIgnoreCase (pyzeLogLevel))
	        level = 2;
	    else if ("PyzelogLevelWarnings".equalsIgnoreCase (pyzeLogLevel))
	        level = 3;
	    else if ("PyzelogLevelAll".equalsIgnoreCase (pyzeLogLevel))
	        level = 4;
	}

  public static int debug (String message)
  {
    // debug uses the same threshold as error, so at the default level 1 neither appears, and from
    // level 2 both do.
    if (enabled && level >= 2)
      return Log.d ("Pyze Android Agent", message);
    return 0;
  }

  public static int debug (String tag, String message)
  {
    if (enabled && level >= 2)
      return Log.d (tag, message);
    return 0;
  }

  /**
   * info and warn ignore the level, so once enabled they log even at level 1.
   */
  public static int info (String message)
  {
    if (enabled)
      return Log.i ("Pyze Android Agent", message);
    return 0;
  }

    public static int info(String tag, String message) {
      if(enabled)
        return Log.i (tag, message);
      return 0;
    }

  public static int warn (String tag, String message)
  {
    if (enabled)
      return Log.w (tag, message);
    return 0;
  }

  /**
   * error needs level 2 or higher, so errors show from the errors level upwards.
   */
  public static int error (String message)
  {
    if (enabled && level >= 2)
      return Log.e ("Pyze Android Agent", message);
    return 0;
  }

  public static int error (String tag, String message)
  {
    if (enabled && level >= 2)
      return Log.e (tag, message);
    return 0;
  }

  public static int error (String message, Throwable throwable)
  {
    if (enabled && level >= 2)
      return Log.e ("Pyze Android Agent", message, throwable);
    return 0;
  }
}
