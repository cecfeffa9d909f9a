/*
 * Writes one audit record for every method marked with TraceLog, whether it returns or throws.
 * Before the call, doBefore stores the session user's real name in a per-thread slot. After the
 * call, doAfter builds the record from that name, the annotation's module name, the class and
 * method names, the arguments as JSON and either the return value or the stack trace. It then
 * clears the slot and hands the record to SysLogService.add. Logging failures are caught and
 * written to the logger, so the advised method's outcome is unchanged.
 */
package com.dalsavio.common.account.aspect;

import com.dalsavio.common.account.annotation.TraceLog;
import com.dalsavio.common.account.model.vo.SysUserVo;
import com.dalsavio.common.account.service.SysLogService;
import com.dalsavio.common.account.shiro.util.SessionUtils;
import com.dalsavio.common.util.ClassUtils;
import com.dalsavio.common.util.StringUtils;
import com.dalsavio.common.util.network.HttpClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 系统审计日志拦截器
 * 
 */

@Aspect
@Order(3)
@Component
public class TraceLogAspect {

	/**
	 * Receives the finished record map; its storage format is decided there, not here.
	 */
	@Autowired
	private SysLogService sysLogService;
	
	/**
	 * Carries the operator name from the before advice to the after advice of the same call. That
	 * works only because both run on the same thread, so the slot must be cleared after each call.
	 */
	private static final ThreadLocal<String> threadLocal = new ThreadLocal<>();
	private static final Logger logger = LoggerFactory.getLogger(TraceLogAspect.class);
	/**
	 * Matched case-insensitively against argument names and Map keys, because the argument map is
	 * a LinkedCaseInsensitiveMap.
	 */
	private static final String PASSWORD_PARAMETER = "loginPwd";
	private static final String MASKED_VALUE = "******";
	
	@SuppressWarnings("unused")
	@Pointcut("@annotation(com.dalsavio.common.account.annotation.TraceLog)")
	public void pointcut() {}
	
	@Before("pointcut()")
	public void doBefore(final JoinPoint joinPoint){
		SysUserVo sysUserVo = (SysUserVo) SessionUtils.getSessionUserQuiet();
		// When no session user is found, an empty string is stored, so the record's operator is ""
		// rather than null.
		threadLocal.set(ObjectUtils.isNotEmpty(sysUserVo) ? sysUserVo.getRealName() : "");
	}
	
	@AfterReturning(pointcut = "pointcut()" ,returning = "returnObject")
	public void doAfterReturning(final JoinPoint joinPoint, final Object returnObject){
		try {
			// A null return is passed on like a void one, so such calls get no operateResult or
			// returnValue entry.
			doAfter(joinPoint, returnObject, null);
		} catch (Exception ex) {
			logger.error("日志记录拦截器失败", ex);
		}
	}
	
	@AfterThrowing(pointcut = "pointcut()" ,throwing = "throwable")
	public void doAfterThrowing(final JoinPoint joinPoint, final Throwable throwable){
		try {
			// Catching Exception here only guards the logging. The original throwable still
			// propagates to the caller after this advice.
			doAfter(joinPoint, null, throwable);
		} catch (Exception ex) {
			logger.error("日志记录拦截器失败", ex);
		}
	}
	
	private void doAfter(final JoinPoint joinPoint, final Object returnObject, final Throwable throwable) throws Exception{
		ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = servletRequestAttributes.getRequest();
		
		Object target = joinPoint.getTarget();
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		String fullClassName = target.getClass().getName();
		String methodName = methodSignature.getName();
		Map<String, String> argumentsMap = getTargetParameters(fullClassName, methodName, joinPoint.getArgs(), methodSignature.getParameterTypes());
		
		// getMethod sees only public methods, and reads the annotation from the target's runtime
		// class rather than from the proxy.
		Method method = target.getClass().getMethod(methodName, methodSignature.getParameterTypes());
		Map<String, Object> eventData = new HashMap<>();
		eventData.put("operator", threadLocal.get());
		eventData.put("moduleName", method.getAnnotation(TraceLog.class).modelName());
		eventData.put("className", fullClassName);
		eventData.put("methodName", methodName);
		eventData.put("arguments", StringUtils.toJson(argumentsMap));
		// Example: a call returning a ResultVo gets operateResult "1" and its JSON. A call that
		// throws gets "0" and errorInfo instead.
		if(returnObject != null){
			eventData.put("operateResult", "1");
			eventData.put("returnValue", StringUtils.toJson(returnObject));
		}
		if(throwable != null) {
			eventData.put("operateResult", "0");
			eventData.put("errorInfo", ClassUtils.getStackTraceString(throwable));
		}
		if(request != null)
			eventData.put("ipaddress", HttpClient.getIpAddress(request));
		
		// Cleared before the service call, so the slot is empty even if add fails.
		threadLocal.remove();
		sysLogService.add(eventData);
	}
	
	private Map<String, String> getTargetParameters(final String fullClassName, final String methodName, final Object[] parameterValues, final Class[] parameterTypes){
		Map argumentsMap = new LinkedCaseInsensitiveMap();
		// Arguments are recorded only when the resolved names and the values are both non-empty
		// and equal in number. Otherwise the map stays empty, apart from the masking check.
		String[] parameterNames = ClassUtils.getParameterName(fullClassName, methodName, parameterTypes);
		if(ArrayUtils.isNotEmpty(parameterNames))
			if(ArrayUtils.isNotEmpty(parameterValues)){
				if(parameterNames.length==parameterValues.length)
					for(int i = 0; i<parameterValues.length; i++){
						if(parameterValues[i] instanceof Map){
							// A Map argument is merged flat under its own keys, not under its
							// parameter name.
							argumentsMap.putAll((Map) parameterValues[i]);
						}else if(parameterValues[i]==null || ClassUtils.isInternalClass(parameterValues[i].getClass())){
							// Nulls and values of internal classes are stored as strings via
							// defaultStr; other objects are kept as is and serialised later with
							// the map.
							argumentsMap.put(parameterNames[i], StringUtils.defaultStr(parameterValues[i]));
						}else{
							argumentsMap.put(parameterNames[i], parameterValues[i]);
						}
					}
			}
		// Example: login("alice", "secret") resolves to {loginName=alice, loginPwd=******}. A
		// loginPwd key inside a Map argument is masked the same way.
		if(argumentsMap.containsKey(PASSWORD_PARAMETER))
			argumentsMap.put(PASSWORD_PARAMETER, MASKED_VALUE);
		return argumentsMap;
	}
	
}
