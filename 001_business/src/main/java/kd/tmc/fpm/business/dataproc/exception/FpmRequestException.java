/*
 * Unchecked exception that carries an FpmErrorCodeEnum and its localized message, filled in with
 * the given arguments.
 */
package kd.tmc.fpm.business.dataproc.exception;

import kd.tmc.fpm.business.domain.enums.FpmErrorCodeEnum;

/**
 * 请求不合法：错误码与已格式化的消息
 */
public class FpmRequestException extends RuntimeException {
    private final FpmErrorCodeEnum errorCodeEnum;
    private final String errorMeg;

    public FpmRequestException(FpmErrorCodeEnum errorCodeEnum, Object... args) {
        // The enum's template is formatted once here with String.format, so args must match its
        // placeholders. errorMeg then holds the same text as getMessage().
        super(String.format(errorCodeEnum.getMessage(), args));
        this.errorCodeEnum = errorCodeEnum;
        this.errorMeg = getMessage();
    }

    public FpmErrorCodeEnum getErrorCodeEnum() {
        return errorCodeEnum;
    }

    public String getErrorMeg() {
        return errorMeg;
    }
}
