/*
 * Each Log wraps a java.util.logging Logger named after the class. Calls that take args skip
 * levels that are not loggable and fill each {} with the next arg. If the last arg is a Throwable
 * and was not used for a {}, it is logged with its trace.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Stand-in for the host platform: loggers that write through java.util.logging. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void info(String message, Object... args) {
                write(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write(Level.WARNING, message, args);
            }

            @Override
            public void error(String message) {
                logger.severe(message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }

            @Override
            public void error(Throwable throwable) {
                logger.log(Level.SEVERE, String.valueOf(throwable), throwable);
            }

            @Override
            public void debug(String message, Object... args) {
                write(Level.FINE, message, args);
            }

            @Override
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            private void write(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int from = 0;
                int used = 0;
                for (int at = message.indexOf("{}"); at >= 0 && used < args.length; at = message.indexOf("{}", from)) {
                    text.append(message, from, at).append(args[used++]);
                    from = at + 2;
                }
                text.append(message.substring(from));
                Object last = args.length > used ? args[args.length - 1] : null;
                logger.log(level, text.toString(), last instanceof Throwable ? (Throwable) last : null);
            }
        };
    }
}
