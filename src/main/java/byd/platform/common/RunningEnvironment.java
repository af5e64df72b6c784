/*
 * Loads bps/webConfig.properties once, when the class is initialized, and exposes its values
 * through static getters. The single instance is built by a static field declared after the
 * default URL fields, so those defaults are already set when parseConfigFile replaces them with
 * configured values. The constructor also creates guard services from webGuard.N keys and orders
 * them by N. getGuardService hands out a copy of that ordered list.
 */
package byd.platform.common;

import byd.platform.service.IService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 运行环境设置，指配置文件中有关系统在整个运行过程中相对稳定的内容。
 */
public class RunningEnvironment {

    /**
     * Resolved from the class-path root through the context class loader. A missing resource
     * aborts class initialization with a RuntimeException.
     */
    private final static String CONFIG = "bps/webConfig.properties";
    private static String noPermissionURL = "/views/noPermission/noPermission.jsp";
    private static String allowPath = "/views/noPermission/";
    private static String changePasswordURL = "/views/home/changePW.jsp";
    private static String systemID = "";

    public static String getSystemID() {
        return systemID;
    }
    public static String loginURL = "/views/login.jsp";
    /**
     * 使用guard机制提取数据的服务
     */
    private List guardServices = new LinkedList();

    public static String getNoPermissionURL() {
        return noPermissionURL;
    }

    public static String getAllowPath() {
        return allowPath;
    }

    public static String getChangePasswordURL() {
        return changePasswordURL;
    }
    private static RunningEnvironment config = new RunningEnvironment();

    private RunningEnvironment() {
        parseConfigFile();
    }

    private void parseConfigFile() {

        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG);
        Properties pair = new Properties();

        try {
            // A null stream means the resource is absent. Throwing here sends that case into the
            // same wrapped RuntimeException as a failed load.
            if (in == null) {
                throw new Exception();
            }
            pair.load(in);
        } catch (Exception ex) {
            throw new RuntimeException("需要配置文件 " + CONFIG, ex);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ex) {
            }
        }

        // Each lookup falls back to the current static default, so an absent key keeps the value
        // declared above. The change-password key is "changePassword" and the system key is
        // "system".
        allowPath = pair.getProperty("allowPath", getAllowPath());
        noPermissionURL = pair.getProperty("noPermissionURL", getNoPermissionURL());
        changePasswordURL = pair.getProperty("changePassword", getChangePasswordURL());
        systemID = pair.getProperty("system",getSystemID());

        // system defaults to an empty string, so leaving it out or giving only blanks fails
        // initialization.
        if (getSystemID()==null || getSystemID().trim().length()==0) {
            throw new RuntimeException("用于提取权限的系统标识在bps/webConfig.properties中不存在（system属性不存在）");
        }

        /**
         * 可以自定义多个guard服务
         * 配置文件中关键词是 webGuard.nnn （nnn为流水号）
         */
        Map<Integer, Object> map = new HashMap();
        // Example: webGuard.10=a.B and webGuard.2=c.D give the indexes 10 and 2. Sorting the
        // Integer keys afterwards puts c.D first, because the order is numeric rather than string
        // order.
        for (Map.Entry item : pair.entrySet()) {

            String key = item.getKey().toString().trim();
            if (key.startsWith("webGuard.")) {
                try {
                    Class clazz = Class.forName(item.getValue().toString());
                    int index = Integer.parseInt(key.substring("webGuard.".length()));
                    map.put(index, IService.getDynamicService(clazz));
                } catch (Exception ex) {
                    // A bad class name or a non-numeric suffix only prints a stack trace and drops
                    // that entry, while the other entries still load. webGuard.2 and webGuard.02
                    // share index 2, and whichever comes later in the properties iteration wins.
                    new RuntimeException("加载guard服务出错：" + item.getKey() + " = " + item.getValue(), ex).printStackTrace();
                }
            }
        }
        List<Integer> indexs = new LinkedList(map.keySet());
        Collections.sort(indexs);
        for (Integer index : indexs) {
            guardServices.add(map.get(index));
        }
    }

    /**
     * Returns a new list on each call, so callers can change it without altering the stored order.
     */
    public static List getGuardService() {
        return new LinkedList(config.guardServices);
    }
}
