/*
 * Per-level logging calls that take either a tag and a message, or only a message, in which case
 * the tag is the simple name of the calling class read from the current thread's stack trace. The
 * PRINT_* constants rank the levels from 0 (none) to 6 (all).
 */
package com.privaria.utils;

public class LogUtil {

    public final static int STACK_LEVEL = 4;

    public final static int PRINT_NONE = 0;
    public final static int PRINT_VERBOSE = 1;
    public final static int PRINT_DEBUG = 2;
    public final static int PRINT_INFO = 3;
    public final static int PRINT_WARN = 4;
    public final static int PRINT_ERROR = 5;
    public final static int PRINT_ALL = 6;

    public final static int PRINT_LEVEL = PRINT_NONE;

    // Simple class name of the stack frame at the given depth; depth 4 is the caller of the one-argument methods.
    public static String getClassName(int stackTraceIndex) {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return "";
        }

        // An index outside the trace gives an empty tag instead of an exception.
        if (stackTraceIndex >= 0 && stackTraceIndex < sts.length) {
            try {
                // Class.forName loads the class by its binary name; an anonymous class has an
                // empty simple name, so it yields "" just like a failed lookup.
                return Class.forName(sts[stackTraceIndex].getClassName()).getSimpleName();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static void v(String msg) {
        // Must be called directly from the code being tagged, since any extra wrapper method
        // shifts which frame sits at depth 4.
        String className = getClassName(STACK_LEVEL);
        v(className, msg);
    }

    public static void v(String tag, String msg) {
    }

    public static void d(String msg) {
        String className = getClassName(STACK_LEVEL);
        d(className, msg);
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String msg) {
        String className = getClassName(STACK_LEVEL);
        i(className, msg);
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String msg) {
        String className = getClassName(STACK_LEVEL);
        w(className, msg);
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String msg) {
        String className = getClassName(STACK_LEVEL);
        e(className, msg);
    }

    public static void e(String tag, String msg) {
    }

}
