/*
 * Dispatches an HTTP request to a cached local service method by reflection and returns that
 * method's ResultVo. callService splits the sid parameter into a service name and a method name.
 * It looks up the LocalService, resolves the public Method from the cached parameter-name-to-type
 * map, builds the arguments and invokes it, logging the elapsed time. Simple types, as judged by
 * ClassUtils and excluding map-like names, are read from the request parameter map by parameter
 * name. Every other type is deserialized from the JSON request body, whose text is kept as a
 * request attribute.
 */
package com.dalsavio.common.core.service.esb.impl;

import com.dalsavio.common.core.exception.Assert;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoSuccess;
import com.dalsavio.common.core.service.esb.cache.LocalService;
import com.dalsavio.common.core.service.esb.cache.LocalServiceCache;
import com.dalsavio.common.util.ClassUtils;
import com.dalsavio.common.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ServiceBusBaseService
{
	private static final Logger logger = LoggerFactory.getLogger(ServiceBusBaseService.class);
	/**
	 * The class-name prefix keeps this attribute key apart from attributes set by other code on
	 * the same request.
	 */
	private static final String REQUEST_BODY = ServiceBusBaseService.class.getName() + ".requestBody";
	/**
	 * 调用目标方法
	 * 
	 * @param requestParameterMap 请求参数MAP
	 * @param request 请求
	 * @param response 响应
	 * 
	 * @return ResultVo
	 * 
	 * @throws Exception
	 */
	public ResultVo callService(Map<String, String> requestParameterMap, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Starts as a success result and is replaced by the target's return value when sid holds
		// both parts.
		ResultVo resultVo = new ResultVoSuccess();
		
		// For example sid "userService:getUser" yields service "userService" and method "getUser".
		String serviceId = StringUtils.defaultStr(request.getParameter("sid"));
		String srviceName = StringUtils.defaultStr(StringUtils.substringBefore(serviceId, ":"));
		String methodName = StringUtils.defaultStr(StringUtils.substringAfter(serviceId, ":"));

		// Both parts must be non-empty, otherwise Assert.error reports a malformed sid.
		if(!srviceName.equalsIgnoreCase("") && !methodName.equalsIgnoreCase(""))
		{
			long start = System.currentTimeMillis();
			
			LocalService localService = LocalServiceCache.getService(srviceName, methodName);
			
			Method method = getTargetMethod(localService, methodName);
			
			// The argument array is built by iterating the same cached map as getTargetMethod, so
			// arguments line up with the resolved parameter types.
			Object[] parameterArray = getInvokeParamter(localService, methodName, requestParameterMap, request);

			// The target must return a ResultVo or the cast throws; exceptions thrown inside the
			// target arrive wrapped in InvocationTargetException.
			resultVo = (ResultVo) method.invoke(localService.getTargetObject(), parameterArray);
			
			long end = System.currentTimeMillis();
			
			logger.info("调用目标方法[sid: " + serviceId + ", COST: " + (end - start) + "ms]");
		}
		else
			Assert.error("参数格式错误[sid]");

		return resultVo;
	}

	/**
	 * 获取目标方法
	 * 
	 * @param localService 本地服务
	 * @param methodName 方法名称
	 * 
	 * @return Method
	 * 
	 * @throws Exception
	 */
	private Method getTargetMethod(LocalService localService, String methodName) throws Exception
	{
		// The method name must have an entry in the cache; without one this map is null and the
		// size call below throws.
		Map<String, Class> parameterTypeMap = localService.getParameterAndType().get(methodName);
		Class[] classArray = new Class[parameterTypeMap.entrySet().size()];
		// Copies the parameter types in map iteration order into the presized array, which toArray
		// fills in place.
		parameterTypeMap.entrySet().stream().map(e -> e.getValue()).collect(Collectors.toList()).toArray(classArray);
		// getMethod finds only public methods, inherited ones included.
		return localService.getTargetObject().getClass().getMethod(methodName, classArray);
	}
	
	/**
	 * 获取目标方法参数
	 * 
	 * @param localService 本地服务
	 * @param methodName 方法名称
	 * @param requestParameterMap 请求参数MAP
	 * @param request 请求
	 * @return Object[]
	 * 
	 * @throws Exception
	 */
	private Object[] getInvokeParamter(LocalService localService, String methodName, Map<String, String> requestParameterMap, HttpServletRequest request) throws Exception
	{
		List<Object> paramterList = new ArrayList<Object>();
		
		Map<String, Class> parameterTypeMap = localService.getParameterAndType().get(methodName);
		for(Map.Entry<String, Class> entry : parameterTypeMap.entrySet())
		{
			String parameterName = entry.getKey();
			Class parameterClass = entry.getValue();
			// Map-like types go to the body branch even when ClassUtils counts them as internal.
			if(ClassUtils.isInternalClass(parameterClass) && !isMapClass(parameterClass))
				addInternalClassParamter(parameterClass, requestParameterMap, parameterName, paramterList);
			else
				addCustomClassParamter(request, parameterClass, paramterList);
		}
		
		// A zero-parameter method gets null, which Method.invoke accepts as no arguments.
		return paramterList.isEmpty() ? null : paramterList.toArray();
	}
	
	/**
	 * 获取内部类参数
	 * 
	 * @param parameterClass 参数类型
	 * @param requestParameterMap 请求参数MAP
	 * @param parameterName 参数名称
	 * @param paramterList 参数List
	 * 
	 * @throws Exception
	 */
	private void addInternalClassParamter(Class parameterClass, Map<String, String> requestParameterMap, String parameterName, List<Object> paramterList) throws Exception
	{
		String parameterValue = StringUtils.defaultStr(requestParameterMap.get(parameterName));
		
		// Wrapper types are built through their String constructor, e.g. "42" becomes Integer 42;
		// an empty value becomes null instead of failing.
		if(ClassUtils.isWrapClass(parameterClass))
		{
			if(!parameterValue.equals(""))
				paramterList.add(parameterClass.getConstructor(String.class).newInstance(parameterValue));
			else
				paramterList.add(null);
		}
		else
		{
			// For primitives the second argument of defaultStr is the fallback text, such as "0"
			// for int. A type matching no case adds no element, leaving the argument array shorter
			// than the method expects.
			switch(parameterClass.getName())
			{
				case "int":
					paramterList.add(Integer.parseInt(StringUtils.defaultStr(parameterValue, "0")));
					break;
				case "byte":
					paramterList.add(Byte.parseByte(StringUtils.defaultStr(parameterValue, "0")));
					break;
				case "short":
					paramterList.add(Short.parseShort(StringUtils.defaultStr(parameterValue, "0")));
					break;
				case "long":
					paramterList.add(Long.parseLong(StringUtils.defaultStr(parameterValue, "0")));
					break;
				case "float":
					paramterList.add(Float.parseFloat(StringUtils.defaultStr(parameterValue, "0.0F")));
					break;
				case "double":
					paramterList.add(Double.parseDouble(StringUtils.defaultStr(parameterValue, "0.0D")));
					break;
				case "boolean":
					paramterList.add(Boolean.parseBoolean(StringUtils.defaultStr(parameterValue, "false")));
					break;
				case "char":
					// Only the first character is used, so "abc" gives 'a'.
					paramterList.add(StringUtils.defaultStr(parameterValue, "\0").charAt(0));
					break;
				case "java.lang.String":
					paramterList.add(StringUtils.defaultStr(parameterValue, ""));
					break;
			}
		}
	}
	
	/**
	 * 获取自定义类参数
	 * 
	 * @param request 请求
	 * @param parameterClass 参数类
	 * @param paramterList 参数List
	 * 
	 * @throws Exception
	 */
	private void addCustomClassParamter(HttpServletRequest request, Class parameterClass, List<Object> paramterList) throws Exception
	{
		// 请求体只能读取一次，读取后保存在请求属性中供其余参数使用
		String requestBody = StringUtils.defaultStr(request.getAttribute(REQUEST_BODY), IOUtils.toString(request.getInputStream(), "UTF-8"));
		request.setAttribute(REQUEST_BODY, requestBody);
		// An empty body gives a null argument; otherwise the whole body is parsed as JSON into the
		// parameter's class.
		if(!requestBody.equals(""))
		{
			Object objectParameter = StringUtils.fromJson(requestBody, parameterClass);
			paramterList.add(objectParameter);
		}
		else
			paramterList.add(null);
	}
	
	/**
	 * 是否为MapClass
	 * 
	 * @param parameterClass 参数类型
	 * 
	 * @return boolean判断标志，ture为是，false为否
	 * 
	 */
	private boolean isMapClass(Class parameterClass)
	{
		String className = parameterClass.getName().toLowerCase();
		
		// Matches on the lowercased full name, package included, so java.util.HashMap and
		// java.util.Hashtable both count.
		return className.contains("map") || className.contains("table");
	}
}
