/*
 * Declares one check that takes control parameters and returns a result DTO inside an operate
 * result.
 */
package kd.tmc.fpm.business.domain.service;

import kd.tmc.fpm.business.mvc.service.dto.ControlParamDTO;
import kd.tmc.fpm.business.mvc.service.dto.ControlParamResultDTO;

/**
 * 按控制策略校验金额
 */
public interface IControlService {

    FpmOperateResult<ControlParamResultDTO> checkByStrategy(ControlParamDTO controlParamDTO);
}
