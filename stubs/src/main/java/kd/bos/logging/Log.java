package kd.bos.logging;

/** Stand-in for the host platform:  a logger; messages take {} placeholders, and a trailing Throwable among the args is logged with its trace. */
public interface Log {
    void info(String message);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message);

    void error(String message, Throwable throwable);

    void error(Throwable throwable);

    void debug(String message, Object... args);

    boolean isDebugEnabled();
}
