package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the host platform: hands out new unique ids. */
public class DB {
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000L);

    public static long genGlobalLongId() {
        return NEXT_ID.incrementAndGet();
    }
}
