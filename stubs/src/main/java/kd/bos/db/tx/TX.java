package kd.bos.db.tx;

/** Stand-in for the host platform: opens an independent transaction (a no-op handle here). */
public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
