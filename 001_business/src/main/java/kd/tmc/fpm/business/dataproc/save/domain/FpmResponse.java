/*
 * Result of an outside request, built only through the static factories. A success response
 * carries no code or message; an error response carries a code and a message and leaves success
 * false.
 */
package kd.tmc.fpm.business.dataproc.save.domain;

import kd.tmc.fpm.business.domain.enums.FpmErrorCodeEnum;

/**
 * 对外请求的应答：失败时带错误码与消息
 */
public class FpmResponse<T> {
    private boolean success;
    private String code;
    private String message;

    /**
     * Sets only the success flag; code and message stay null.
     */
    public static <T> FpmResponse<T> success(T data) {
        FpmResponse<T> response = new FpmResponse<>();
        response.success = true;
        return response;
    }

    public static <T> FpmResponse<T> error(FpmErrorCodeEnum errorCodeEnum) {
        // Passes no arguments, so the enum's localized message is kept as is, including any %s
        // placeholders.
        return error(errorCodeEnum.getCode(), errorCodeEnum.getMessage());
    }

    /**
     * 消息按参数格式化，无参数时原样保留
     */
    public static <T> FpmResponse<T> error(String code, String message, Object... args) {
        FpmResponse<T> response = new FpmResponse<>();
        response.code = code;
        // Skipping String.format when there are no args keeps a message that contains a literal %
        // from being parsed. With args, "%s missing" and "X" give "X missing".
        response.message = args.length == 0 ? message : String.format(message, args);
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
