/*
 * Gives one shared instance per service interface, created by reflection from a naming rule and
 * cached in a concurrent map, so later calls return the same object.
 */
package kd.tmc.fpm.business.servicefactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务工厂：接口 a.b.IXxx 的实现为 a.b.impl.Xxx，每个接口一个实例
 */
public class FpmServiceFactory {

    private static final Map<Class<?>, Object> SERVICE_MAP = new ConcurrentHashMap<>(16);

    public static <T> T getBizService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICE_MAP.computeIfAbsent(serviceClass, FpmServiceFactory::newService));
    }

    private static Object newService(Class<?> serviceClass) {
        // Example: kd.x.IFoo maps to kd.x.impl.Foo, because the first character is dropped
        // whatever it is; a missing class or no-arg constructor becomes an IllegalStateException.
        String implName = serviceClass.getPackage().getName() + ".impl." + serviceClass.getSimpleName().substring(1);
        try {
            return Class.forName(implName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no implementation " + implName, e);
        }
    }
}
