package kd.bos.db.tx;

/** Stand-in for the host platform: a transaction handle; the in-memory store has no transactions. */
public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
