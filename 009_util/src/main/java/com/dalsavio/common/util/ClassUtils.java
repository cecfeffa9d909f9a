/*
 * Reflection helpers that look up a public method's parameter names and types by class and method
 * name. They also test whether a class is primitive, a JDK class or a primitive wrapper, and
 * render a throwable's stack trace as text. Parameter names are real only when classes are
 * compiled with -parameters; otherwise Java reports arg0, arg1 and so on. The lookup methods log
 * and return null when the class or method cannot be found.
 */
package com.dalsavio.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类反射工具；参数名来自编译时的 -parameters 选项
 */
public class ClassUtils {

    private static final Logger logger = LoggerFactory.getLogger(ClassUtils.class);

    /**
     * 获取公共方法的参数名称及类型，按参数顺序；类或方法不存在时返回null
     *
     * @param className  类名
     * @param methodName 方法名
     * @return 参数名称 - 参数类型
     */
    public static final Map<String, Class> getMethodParameterAndType(String className, String methodName) {
        try {
            // getMethods includes inherited public methods. With overloads the first match wins,
            // and the JVM does not specify the order in which methods are listed.
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName)) {
                    Map<String, Class> parameterAndTypeMap = new LinkedHashMap<>();
                    for (Parameter parameter : method.getParameters()) {
                        parameterAndTypeMap.put(parameter.getName(), parameter.getType());
                    }
                    // A method with no parameters yields an empty map, not null.
                    return parameterAndTypeMap;
                }
            }
        } catch (ClassNotFoundException ex) {
            logger.warn("获取方法参数失败：{}", ex.getMessage());
        }
        // Reached when the class is missing or no public method has that name.
        return null;
    }

    /**
     * 获取公共方法的参数名称；类或方法不存在时返回null
     *
     * @param className      类名
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @return 参数名称
     */
    public static final String[] getParameterName(String className, String methodName, Class[] parameterTypes) {
        try {
            // getMethod needs the exact parameter types, so this picks one specific overload.
            Parameter[] parameters = Class.forName(className).getMethod(methodName, parameterTypes).getParameters();
            String[] parameterNames = new String[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                parameterNames[i] = parameters[i].getName();
            }
            return parameterNames;
        } catch (ClassNotFoundException | NoSuchMethodException ex) {
            logger.warn("获取方法参数名称失败：{}", ex.getMessage());
        }
        return null;
    }

    /**
     * 是否为基本类型或JDK内部类
     */
    public static final boolean isInternalClass(Class clazz) {
        // String, Integer and other java.* classes count; javax.* classes do not match "java.",
        // and array classes fail because their names start with "[".
        return clazz.isPrimitive() || clazz.getName().startsWith("java.");
    }

    /**
     * 是否为基本类型的包装类
     */
    public static final boolean isWrapClass(Class clazz) {
        try {
            // Wrappers such as Integer have a public static TYPE field holding the primitive
            // class, read here with a null instance because it is static. Classes without that
            // field throw and yield false. Void.TYPE is void.class, which is primitive, so Void
            // also returns true.
            return ((Class) clazz.getField("TYPE").get(null)).isPrimitive();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 获取异常堆栈信息
     */
    public static final String getStackTraceString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        // Includes causes and suppressed exceptions, as printStackTrace does.
        throwable.printStackTrace(new PrintWriter(stringWriter, true));
        return stringWriter.toString();
    }
}
