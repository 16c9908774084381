package kd.tmc.fpm.common.trace;

/** 追踪片段：记录一段处理的耗时与步骤标记 */
public interface IFpmTraceSpan extends AutoCloseable {

    /** 记录一个步骤标记 */
    void addTag(String tag);

    /** 结束片段 */
    @Override
    void close();
}
