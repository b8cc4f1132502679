/* Stand-in for the Protomatter Syslog API (stubs/): static logging onto java.util.logging. Levels DEBUG(0), INFO(1),
   WARNING(2), ERROR(3), FATAL(4); a message is logged only when its level is in the mask (setLogMask, default all).
   It goes to the java.util.logging logger "syslog" (own console handler on System.err) and to every added Syslogger. */
package com.protomatter.syslog;

import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Syslog
{
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int FATAL = 4;

    private static final Level[] LEVELS = {
        new SyslogLevel("DEBUG", 500), new SyslogLevel("INFO", 800), new SyslogLevel("WARNING", 900),
        new SyslogLevel("ERROR", 1000), new SyslogLevel("FATAL", 1100) };

    private static final Syslog instance = new Syslog();
    private static final Logger out = Logger.getLogger("syslog");
    private static final Vector loggers = new Vector();
    private static int logMask = atOrAbove(DEBUG);

    static
    {
        ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);
        out.addHandler(handler);
        out.setUseParentHandlers(false);
        out.setLevel(Level.ALL);
    }

    public static Syslog getInstance() { return instance; }

    /** The mask of the levels at or above the given level. */
    public static int atOrAbove(int level)
    {
        int mask = 0;
        for (int i = level; i <= FATAL; i++)
            mask |= 1 << i;
        return mask;
    }

    public static void setLogMask(int mask) { logMask = mask; }

    public static void addLogger(Syslogger logger) { loggers.addElement(logger); }

    public static void debug(Object logger, Object msg) { log(logger, DEBUG, msg, null); }
    public static void debug(Object logger, Object msg, Object detail) { log(logger, DEBUG, msg + " " + detail, null); }
    public static void info(Object logger, Object msg) { log(logger, INFO, msg, null); }
    public static void warning(Object logger, Object msg) { log(logger, WARNING, msg, null); }
    public static void error(Object logger, Object msg) { log(logger, ERROR, msg, null); }
    public static void fatal(Object logger, Object msg) { log(logger, FATAL, msg, null); }
    public static void log(Object logger, Throwable t) { log(logger, ERROR, t, t); }

    private static void log(Object logger, int level, Object msg, Throwable t)
    {
        if ((logMask & (1 << level)) == 0)
            return;
        String name = logger instanceof String ? (String) logger
            : logger instanceof Class ? ((Class) logger).getName()
            : logger == null ? "null" : logger.getClass().getName();
        LogRecord record = new LogRecord(LEVELS[level], String.valueOf(msg));
        record.setLoggerName(out.getName());
        record.setSourceClassName(name);
        record.setThrown(t);
        out.log(record);
        Object[] remote = loggers.toArray();
        for (int i = 0; i < remote.length; i++)
        {
            try
            {
                ((Syslogger) remote[i]).log(name, level, String.valueOf(msg));
            }
            catch (RuntimeException e)
            {
                // an unreachable remote logger does not stop the caller
            }
        }
    }

    private static class SyslogLevel extends Level
    {
        SyslogLevel(String name, int value) { super(name, value); }
    }
}
