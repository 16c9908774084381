package kd.tmc.fpm.business.cache;

/** 页面缓存服务（宿主页面提供，加载报表时传入） */
public interface IFpmPageCacheService {
}
