package kd.tmc.fpm.business.mvc.service.impl;

/** 汇总计划管理服务（加载汇总报表的跟踪名） */
public class SumPlanManageServiceImpl {
}
