/*
 * Interface of the per-thread tracer; because close declares no checked exception, tracers and
 * spans fit try-with-resources without catch blocks.
 */
package kd.tmc.fpm.common.trace;

/** 追踪器：每个线程一个，收集片段并通过日志打印；关闭后线程重新开始 */
public interface IFpmTracer extends AutoCloseable {

    /** 当前线程的追踪器 */
    static IFpmTracer getInstance() {
        return FpmTracer.current();
    }

    /** 开启一个命名片段 */
    IFpmTraceSpan createSpan(String name);

    /** 打印已结束的片段 */
    void print();

    /** 结束追踪并丢弃记录 */
    @Override
    void close();
}
