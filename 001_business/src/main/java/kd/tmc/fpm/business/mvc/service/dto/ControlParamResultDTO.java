/*
 * Collects error and warning messages from a strategy check. Success means the error list is
 * empty, and warnings never affect success. Callers add to the returned lists directly.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 按控制策略校验的结果：不通过时带错误信息，可用余额预警时带预警信息
 */
public class ControlParamResultDTO {
    private final List<String> errorMessageList = new ArrayList<>(2);
    private final List<String> warnMessageList = new ArrayList<>(2);

    public boolean isSuccess() {
        return errorMessageList.isEmpty();
    }

    public List<String> getErrorMessageList() {
        return errorMessageList;
    }

    public boolean isWarn() {
        return !warnMessageList.isEmpty();
    }

    public List<String> getWarnMessageList() {
        return warnMessageList;
    }
}
