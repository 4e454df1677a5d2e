package com.lge.simplehome.util;

import android.util.Log;

import com.lge.simplehome.feature.LGFeatureConfig;

/**
 * The class for developement LGLog
 *
 */
public final class LGLog{

    private static final String LOG_TAG = "[SimpleHome] ";

    /**
     * Stack index of the code being logged: 0 is prefix(), 1 the public log method, 2 its caller.
     * prefix() must be called directly from those methods, because any extra wrapper shifts the
     * frame.
     */
    private static final int REAL_METHOD_POS = 2;

    /**
     * Whether logging is enabled.
     * 
     * @see com.lge.simplehome.feature.LGFeatureConfig
     */
    private static final boolean ENABLE_LOG = LGFeatureConfig.isFEATURE_USE_LGLOG();

    /**
     * Return prefix for log as the form "[filename:linenum:method()]"
     * 
     * @return prefix for log as the form "[filename:linenum:method()]"
     * 
     */
    private static String prefix() {
        // A Throwable is built only to read the stack, so this runs only after ENABLE_LOG passes.
        // File name may be null and line number negative when debug info is absent.
        StackTraceElement realMethod = new Throwable().getStackTrace()[REAL_METHOD_POS];
        
        // Example: "[Home.java:42:onCreate()] ".
        return "[" + realMethod.getFileName() + ":" + realMethod.getLineNumber() + ":" + realMethod.getMethodName() + "()] ";
    }
    
    /**
     * LGLog version of android.util.Log.d()
     * The log level is DEBUG.
     * 
     * @see android.util.Log#d(String, String)
     */
    public static void d(String tag, String msg) {
        // When disabled nothing is logged, but callers have still built msg.
        if (ENABLE_LOG) {
            // The tag becomes, for example, "[SimpleHome] Foo".
            Log.d(LOG_TAG + tag, prefix() + msg);
        }
    }

    /**
     * LGLog version of android.util.Log.i()
     * The log level is INFO.
     * 
     * @see android.util.Log#i(String, String)
     */
    public static void i(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.i(LOG_TAG + tag, prefix() + msg);
        }
    }

    /**
     * LGLog version of android.util.Log.e()
     * The log level is ERROR.
     * 
     * @see android.util.Log#e(String, String)
     */
    public static void e(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.e(LOG_TAG + tag, prefix() + msg);
        }
    }

    /**
     * LGLog version of android.util.Log.v()
     * The log level is VERBOSE.
     * 
     * @see android.util.Log#v(String, String)
     */
    public static void v(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.v(LOG_TAG + tag, prefix() + msg);
        }
    }

    /**
     * LGLog version of android.util.Log.w()
     * The log level is WARN.
     * 
     * @see android.util.Log#w(String, String)
     */
    public static void w(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.w(LOG_TAG + tag, prefix() + msg);
        }
    }

    /**
     * LGLog version of android.util.Log.d()
     * The log level is DEBUG.
     * 
     * @see android.util.Log#d(String, String, Throwable)
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.d(LOG_TAG + tag, prefix() + msg, tr);
        }
    }
    
    /**
     * LGLog version of android.util.Log.i()
     * The log level is INFO.
     * 
     * @see android.util.Log#i(String, String, Throwable)
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (ENABLE_LOG) {
            Log.i(LOG_TAG + tag, prefix() + msg, tr);
        }
    }
}
