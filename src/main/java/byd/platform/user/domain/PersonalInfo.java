package byd.platform.user.domain;

import byd.platform.IBeans.IPersonalInfo;

import java.io.Serializable;

/**
 * 个人信息包括的个人默认信息及个性化信息等操作的一些信息，应用领域有三: 
 * 1. 填充用户自设项, 用户管理文中"个人设置变更申请列表" 
 * 2. 颜色重置 
 * 3. 菜单设置 
 * 4. 系统偏好 每个应用填充相应的信息，不必全填
 */
public class PersonalInfo extends IPersonalInfo implements Serializable {
}
