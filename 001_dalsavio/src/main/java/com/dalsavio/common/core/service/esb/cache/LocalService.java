/*
 * Cache entry for one service bean. It holds the bean's class name without the proxy suffix, the
 * bean instance, and, for each method name, a map of parameter names to parameter types.
 * LocalServiceCache creates the entries and fills the method maps the first time each method is
 * requested.
 */
package com.dalsavio.common.core.service.esb.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalService implements Serializable {

    /**
     * 服务实现类的Name
     */
    private String className;

    /**
     * 服务实例
     */
    private Object targetObject;

    /*
     * 按方法名存放参数名称和参数类型,保证参数顺序
     */
    private Map<String, Map<String, Class>> parameterAndType = new ConcurrentHashMap<>();

    /**
     * Leaves className and targetObject null; they must be set before LocalServiceCache uses the
     * entry.
     */
    public LocalService() {
        super();
    }

    /**
     * Starts with an empty ConcurrentHashMap of methods, so concurrent lookups can add method
     * entries to the same LocalService.
     */
    public LocalService(String className, Object targetObject) {
        this.className = className;
        this.targetObject = targetObject;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Object getTargetObject() {
        return targetObject;
    }

    public void setTargetObject(Object targetObject) {
        this.targetObject = targetObject;
    }

    public Map<String, Map<String, Class>> getParameterAndType() {
        return parameterAndType;
    }

    /**
     * Replaces the whole method map. Entries put in by LocalServiceCache go into whatever map is
     * set here.
     */
    public void setParameterAndType(Map<String, Map<String, Class>> parameterAndType) {
        this.parameterAndType = parameterAndType;
    }

}
