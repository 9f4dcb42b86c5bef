/*
 * Routes SDK log calls to a delegate built on the mob tools NLog, and cuts long plain messages
 * into 900-character pieces that are each logged on their own. prepare() builds the shared
 * singleton and the static delegate together. Every logging method reads that static delegate, so
 * prepare() must run before any logging call. Plain-string messages with no format arguments go
 * through printLongLog and the Printer callback, while formatted messages and most Throwable
 * overloads go straight to the delegate. When isDebug is set and System.out was obtained, d(msg,
 * args) writes to that stream instead of the delegate.
 */
package com.mob.bbssdk.impl.def;

import com.mob.bbssdk.impl.LoggerInterface;
import com.mob.commons.BBSSDK;
import com.mob.commons.logcollector.LogsCollector;
import com.mob.tools.log.NLog;
import com.mob.tools.utils.ReflectHelper;

import java.io.PrintStream;

public class DefaultLogger implements LoggerInterface {

    /**
     * Created once in prepare() under the class lock; later calls return the same object.
     */
    private static LoggerInterface instance;
    /**
     * Static delegate shared by all instances. A DefaultLogger constructed without prepare() still
     * reads this field, which is null until prepare() runs.
     */
    private static LoggerInterface toolsLogger;
    /**
     * Stays null if the reflective lookup fails, which turns off the debug path in d(msg, args).
     */
    private static PrintStream systemPrintStream;
    /**
     * Both the split threshold and the chunk length; a message of this length or longer is split.
     */
    private final static int SPLIT_LOG_SIZE = 900;
    /**
     * Read only by d(msg, args), to choose the stream path over the delegate.
     */
    public static Boolean isDebug = false;

    public synchronized static LoggerInterface prepare() {
        if (instance == null) {
            instance = new DefaultLogger();
            toolsLogger = new ToolsLogger();
            try {
                // Any failure is swallowed so prepare() still returns a logger; the stream then
                // stays null.
                systemPrintStream = (PrintStream)ReflectHelper.getStaticField("System", "out");
            } catch (Throwable t) {
            }
        }
        return instance;
    }

    @Override
    public int v(final Throwable t) {
        return toolsLogger.v(t);
    }

    @Override
    public int v(Object msg, Object... args) {
        int result = 0;
        // Returns 0 when the message was split, because the results of the per-chunk calls are
        // dropped; otherwise it returns the delegate's result.
        if(msg instanceof String && (args == null || args.length == 0)) {
            String str = (String) msg;
            result = printLongLog(str, new Printer() {
                @Override
                public int print(String str) {
                    return toolsLogger.v(str);
                }
            });
        } else {
            result = toolsLogger.v(msg, args);
        }
        return result;
    }

    @Override
    public int v(final Throwable t, Object msg, Object... args) {
        int result = 0;
        if(msg instanceof String && (args == null || args.length == 0)) {
            String str = (String) msg;
            result = printLongLog(str, new Printer() {
                @Override
                public int print(String str) {
                    return toolsLogger.v(t, str);
                }
            });
        } else {
            result = toolsLogger.v(t, msg, args);
        }
        return result;
    }

    @Override
    public int d(final Throwable t) {
        return toolsLogger.d(t);
    }

    @Override
    public int d(Object msg, Object... args) {
        int result = 0;
        if(isDebug && systemPrintStream != null) {
            // With no args the message goes through String.valueOf, so a null msg prints as
            // "null"; otherwise msg is used as a format string for args.
            String str = args == null || args.length == 0 ? String.valueOf(msg) : String.format(String.valueOf(msg), args);
            splitLog(str, systemPrintStream);
            // Returns 0 and skips the delegate entirely, so debug output goes only to the stream.
            return 0;
        }
        if(msg instanceof String && (args == null || args.length == 0)) {
            String str = (String) msg;
            result = printLongLog(str, new Printer() {
                @Override
                public int print(String str) {
                    return toolsLogger.d(str);
                }
            });
        } else {
            result = toolsLogger.d(msg, args);
        }
        return result;
    }

    @Override
    public int d(final Throwable t, Object msg, Object... args) {
        // Throwable-plus-message overloads other than v are not split, whatever the message
        // length.
        return toolsLogger.d(t, msg, args);
    }

    @Override
    public int i(final Throwable t) {
        return toolsLogger.i(t);
    }

    @Override
    public int i(Object msg, Object... args) {
        int result = 0;
        if(msg instanceof String && (args == null || args.length == 0)) {
            String str = (String) msg;
            result = printLongLog(str, new Printer() {
                @Override
                public int print(String str) {
                    return toolsLogger.i(str);
                }
            });
        } else {
            result = toolsLogger.i(msg, args);
        }
        return result;
    }

    @Override
    public int i(final Throwable t, Object msg, Object... args) {
        return toolsLogger.i(t, msg, args);
    }

    @Override
    public int w(final Throwable t) {
        return toolsLogger.w(t);
    }

    @Override
    public int w(Object msg, Object... args) {
        int result = 0;
        if(msg instanceof String && (args == null || args.length == 0)) {
            String str = (String) msg;
            result = printLongLog(str, new Printer() {
                @Override
                public int print(String str) {
                    return toolsLogger.w(str);
                }
            });
        } else {
            result = toolsLogger.w(msg, args);
        }
        return result;
    }

    @Override
    public int w(final Throwable t, Object msg, Object... args) {
        return toolsLogger.w(t, msg, args);
    }

    @Override
    public int e(final Throwable t) {
        return toolsLogger.e(t);
    }

    @Override
    public int e(Object msg, Object... args) {
        int result = 0;
        if(msg instanceof String && (args == null || args.length == 0)) {
            String str = (String) msg;
            result = printLongLog(str, new Printer() {
                @Override
                public int print(String str) {
                    return toolsLogger.e(str);
                }
            });
        } else {
            result = toolsLogger.e(msg, args);
        }
        return result;
    }

    @Override
    public int e(final Throwable t, Object msg, Object... args) {
        return toolsLogger.e(t, msg, args);
    }

    @Override
    public int crash(final Throwable t) {
        return toolsLogger.crash(t);
    }

    /**
     * Registers a LogsCollector tagged BBSSDK that reports BBSSDK.SDK_VERSION_CODE, and reports
     * the same tag itself.
     */
    private static class ToolsLogger extends NLog implements LoggerInterface {

        private ToolsLogger() {
            setCollector("BBSSDK", new LogsCollector() {
                @Override
                protected int getSDKVersion() {
                    return BBSSDK.SDK_VERSION_CODE;
                }

                @Override
                protected String getSDKTag() {
                    return "BBSSDK";
                }
            });
        }

        @Override
        protected String getSDKTag() {
            return "BBSSDK";
        }
    }

    /**
     * Receives each chunk in turn; its return value is kept only when the message was not split.
     */
    interface Printer {
        int print(String str);
    }

    private int printLongLog(String str, Printer printer) {
        int result = 0;
        // Uses >= so a message of exactly 900 characters is split: 900 / 900 = 1 gives chunks
        // [0,900) and an empty [900,900).
        if(str.length() >= DefaultLogger.SPLIT_LOG_SIZE) {
            splitLog(str, printer);
        } else {
            result = printer.print(str);
        }
        return result;
    }

    private void splitLog(String veryLongString, Printer printer) {
        int maxLogSize = DefaultLogger.SPLIT_LOG_SIZE;
        // Runs length / 900 + 1 times. For 2000 characters, i = 0..2 gives [0,900), [900,1800) and
        // [1800,2000), with the last end clamped to the length.
        for(int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > veryLongString.length() ? veryLongString.length() : end;
            printer.print(veryLongString.substring(start, end));
        }
    }

    /**
     * Same chunking as the Printer overload, but each chunk goes out through println. The debug
     * path in d(msg, args) calls this for every message, so short strings print as a single line.
     */
    private void splitLog(String veryLongString, PrintStream printer) {
        int maxLogSize = DefaultLogger.SPLIT_LOG_SIZE;
        for(int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > veryLongString.length() ? veryLongString.length() : end;
            printer.println(veryLongString.substring(start, end));
        }
    }
}
