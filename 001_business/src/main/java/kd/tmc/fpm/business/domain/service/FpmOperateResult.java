/*
 * Result wrapper built through static factories: the success variants set the flag and the data,
 * while the error variants leave success false and copy the messages.
 */
package kd.tmc.fpm.business.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 领域服务的操作结果：成功时带数据，失败时带消息
 */
public class FpmOperateResult<T> {
    private boolean success;
    private T data;
    /**
     * Null on success results; error results always get a list, which may be empty.
     */
    private List<String> messageList;

    public static <T> FpmOperateResult<T> success() {
        return success(null);
    }

    public static <T> FpmOperateResult<T> success(T data) {
        FpmOperateResult<T> result = new FpmOperateResult<>();
        result.success = true;
        result.data = data;
        return result;
    }

    public static <T> FpmOperateResult<T> error(String message) {
        // A null message gives an empty message list rather than a list that holds null.
        return error(message == null ? Collections.emptyList() : Collections.singletonList(message));
    }

    public static <T> FpmOperateResult<T> error(List<String> messageList) {
        FpmOperateResult<T> result = new FpmOperateResult<>();
        // Copies the caller's list, so later changes to it do not show up here; a null list throws
        // NullPointerException.
        result.messageList = new ArrayList<>(messageList);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<String> getMessageList() {
        return messageList;
    }
}
