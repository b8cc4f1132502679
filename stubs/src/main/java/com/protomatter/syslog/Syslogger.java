/* Stand-in for the Protomatter Syslog API (stubs/): a receiver of the messages that Syslog logs (Syslog.addLogger),
   e.g. a remote one bound over SOAP (AdminManager.sendSyslogTo). */
package com.protomatter.syslog;

public interface Syslogger
{
    /** One message: the logging object's class name, its level (Syslog.DEBUG .. Syslog.FATAL) and its text. */
    void log(String logger, int level, String message);
}
