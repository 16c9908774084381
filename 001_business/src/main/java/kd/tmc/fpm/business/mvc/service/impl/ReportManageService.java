package kd.tmc.fpm.business.mvc.service.impl;

/** 报表管理服务（加载报表的跟踪名） */
public class ReportManageService {
}
