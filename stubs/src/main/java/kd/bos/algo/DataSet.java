package kd.bos.algo;

/** Stand-in for the host platform: the rows a query gives, read once and then closed. */
public interface DataSet extends Iterable<Row>, AutoCloseable {
    @Override
    void close();
}
