package byd.platform;

/**
 * 无需权限即可使用的资源
 */
public interface IUsedFreelyService extends IGuardService {
}
