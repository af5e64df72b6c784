package byd.platform;

/**
 * 用户权限验证
 */
public interface IAuthorizationService extends IGuardService {
}
