/*
 * Per-thread tracer: IFpmTracer.getInstance calls current, which creates a tracer on first use and
 * binds it to the calling thread. createSpan returns a span that records nothing until it is
 * closed. Closing a span stores its elapsed milliseconds and appends it to its tracer's list.
 * print logs the closed spans in closing order, and close discards them and unbinds the tracer, so
 * the thread's next getInstance starts a fresh one.
 */
package kd.tmc.fpm.common.trace;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** 线程内追踪器：记录片段名、耗时与标记，通过宿主日志打印 */
public class FpmTracer implements IFpmTracer {
    private static final Log LOGGER = LogFactory.getLog(FpmTracer.class);

    private static final ThreadLocal<FpmTracer> CURRENT = new ThreadLocal<>();

    /**
     * Closed spans in closing order. ArrayDeque is not synchronized, so spans are expected to be
     * closed on the tracer's own thread.
     */
    private final Deque<Span> spans = new ArrayDeque<>();

    static FpmTracer current() {
        FpmTracer tracer = CURRENT.get();
        if (tracer == null) {
            tracer = new FpmTracer();
            CURRENT.set(tracer);
        }
        return tracer;
    }

    @Override
    public IFpmTraceSpan createSpan(String name) {
        // Span is an inner class, so each span appends to the tracer that created it. A span that
        // is never closed is never printed.
        return new Span(name);
    }

    @Override
    public void print() {
        for (Span span : spans) {
            LOGGER.info("trace span {} cost {}ms tags {}", span.name, span.costMillis, span.tags);
        }
    }

    @Override
    public void close() {
        spans.clear();
        // The tracer unbinds only when it is still the thread's current tracer, so closing it from
        // another thread leaves that thread's binding alone.
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }

    /** 追踪片段 */
    private class Span implements IFpmTraceSpan {
        private final String name;
        private final long start = System.nanoTime();
        private final List<String> tags = new ArrayList<>();
        private long costMillis;

        private Span(String name) {
            this.name = name;
        }

        @Override
        public void addTag(String tag) {
            tags.add(tag);
        }

        @Override
        public void close() {
            // Integer division truncates, so a span shorter than 1 ms is logged as 0 ms.
            costMillis = (System.nanoTime() - start) / 1_000_000L;
            spans.addLast(this);
        }
    }
}
