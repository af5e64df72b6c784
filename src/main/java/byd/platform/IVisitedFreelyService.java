package byd.platform;

/**
 * 无需登录即可访问的资源
 */
public interface IVisitedFreelyService extends IGuardService {
}
