/*
 * Central lookup for platform services. getService finds the first implementation registered
 * through ServiceLoader and caches it by interface, so each later call returns the same instance.
 * getDynamicService builds a new instance on every call.
 */
package byd.platform.service;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务入口：接口的实现类登记在 META-INF/services/接口全名 中
 */
public class IService {

    private static final Map<Class, Object> services = new ConcurrentHashMap<Class, Object>();

    public static <T> T getService(Class<T> type) {
        Object service = services.get(type);
        // On a cache miss, providers are searched through the thread's context class loader, so
        // the implementation is the one visible to the current webapp or test.
        if (service == null) {
            Iterator<T> found = ServiceLoader.load(type, Thread.currentThread().getContextClassLoader()).iterator();
            if (!found.hasNext()) {
                throw new RuntimeException("没有登记服务 " + type.getName());
            }
            // Only the first registered provider is used; any others listed for the same interface
            // are ignored.
            service = found.next();
            services.put(type, service);
        }
        return type.cast(service);
    }

    /**
     * Needs a public no-argument constructor; any failure, including an exception thrown by that
     * constructor, comes back wrapped in a RuntimeException that names the class.
     */
    public static <T> T getDynamicService(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException("无法创建服务 " + clazz.getName(), ex);
        }
    }

    private IService() {
    }
}
