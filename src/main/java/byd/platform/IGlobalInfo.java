package byd.platform;

/**
 * 全局信息
 */
public interface IGlobalInfo extends IGuardService {
}
