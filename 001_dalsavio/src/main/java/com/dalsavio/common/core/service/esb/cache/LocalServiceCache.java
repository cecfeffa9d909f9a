/*
 * Looks up a service bean by name, together with one of its methods, and caches both in a static
 * map. The first request for a name fetches the bean from the Spring context, strips the proxy
 * suffix from its class name and stores a LocalService. The first request for a method in that
 * entry reads its parameter names and types through ClassUtils and stores them. Later calls use
 * the cached data, and failures go through Assert.error.
 */
package com.dalsavio.common.core.service.esb.cache;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.exception.Assert;
import com.dalsavio.common.core.mvc.controller.ServiceBusController;
import com.dalsavio.common.util.ClassUtils;
import com.dalsavio.common.util.SpringContextUtils;
import com.dalsavio.common.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocalServiceCache {
    private static final Map<String, LocalService> serviceCacheMap = new ConcurrentHashMap<String, LocalService>();
    /**
     * Output is written under the ServiceBusController logger name, not this class's name.
     */
    private static final Logger logger = LoggerFactory.getLogger(ServiceBusController.class);

    public static Map<String, LocalService> getServiceCacheMap() {
        return serviceCacheMap;
    }

    public static LocalService getService(String srviceName, String methodName) {
        LocalService localService = null;

        if (serviceCacheMap.containsKey(srviceName)) { // 如果在map缓存中存在
            localService = serviceCacheMap.get(srviceName);
            // These messages are written only when debug is enabled, but they are logged at info
            // level.
            if (logger.isDebugEnabled()) {
                logger.info("从本地缓存中获取服务[{}]", srviceName);
            }
        } else {
            // If srviceName is not a bean in the context, getBean throws
            // NoSuchBeanDefinitionException.
            if (SpringContextUtils.isAvailable()) {
                //获取服务bean
                Object targetObject = SpringContextUtils.getContext().getBean(srviceName);
                //获取服务类
                String targetClassName = StringUtils.substringBefore(targetObject.getClass().getName(), "$");//spring生成的代理类缀着$
                // For example, a proxy class name such as
                // "a.b.OrderService$$EnhancerBySpringCGLIB$$1f2e" is stored as "a.b.OrderService",
                // so ClassUtils looks at the declared class and not the proxy.
                localService = new LocalService(targetClassName, targetObject);
                serviceCacheMap.put(srviceName, localService);//添加到缓存中

                if (logger.isDebugEnabled()) {
                    logger.info("生成新的服务缓存[{}]", srviceName);
                }
            } else {
                Assert.error("spring上下文无效！");
            }
        }

        //判断方法的参数名称及类型是否已缓存
        if (!localService.getParameterAndType().containsKey(methodName)) {
            //获取参数及类型
            Map<String, Class> parameterAndTypeMap = ClassUtils.getMethodParameterAndType(localService.getClassName(), methodName);
            // A null map means ClassUtils found no such method, which is reported with the
            // SYS_NO_SUCH_METHOD message.
            if (parameterAndTypeMap != null) {
                // The key is the method name alone, so overloaded methods share one entry, namely
                // whatever ClassUtils returned for that name.
                localService.getParameterAndType().put(methodName, parameterAndTypeMap);//添加到缓存中
                if (logger.isDebugEnabled()) {
                    logger.info("生成新的方法缓存[{}]", methodName);
                }
            } else {
                Assert.error(ResultEnum.SYS_NO_SUCH_METHOD.getMsg());
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.info("从本地缓存中获取方法[{}]", methodName);
            }
        }

        return localService;
    }

}
