package com.dalsavio.common.orm.mybatis.pagination;

import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.orm.mybatis.pagination.annotation.Pagination;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Pagination Aspect（分页功能AOP）
 */
@Aspect
@Order(2)
@Component
public class PaginationAspect {
	
	@Pointcut("@annotation(com.dalsavio.common.orm.mybatis.pagination.annotation.Pagination)")
	public void servicePointcut() {
	}
	
	@Pointcut("@annotation(com.dalsavio.common.orm.mybatis.pagination.annotation.Pagination)")
	public void mapperPointcut() {
	}
	
	/**
	 * Flags the thread's ParameterPage so the interceptor pages the next select; with no
	 * ParameterPage set on this thread, nothing is flagged.
	 */
	@Before("mapperPointcut() || servicePointcut()")
	public void before(JoinPoint joinPoint) {
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		if (methodSignature.getMethod().isAnnotationPresent(Pagination.class)) {
			ParameterPage page = (ParameterPage) PageThreadLocal.getParamPage();
			if (page != null) {
				page.setPagination(true);
			}
		}
	}
	
	@Around("servicePointcut()")
	public Object around(ProceedingJoinPoint point) throws Throwable {
		// Proceeds first because the interceptor fills RESULT_PAGE while the method runs; only a
		// ResultVo result gets the page attached. RESULT_PAGE is cleared on every way out, so it
		// never reaches a later call on the same pooled thread.
		try {
			Object result = point.proceed();
			if (result instanceof ResultVo) {
				Page resultPage = PageThreadLocal.getResultPage();
				if (resultPage != null) {
					ResultVo resultVo = (ResultVo) result;
					resultVo.setPage(resultPage);
				}
			}
			return result;
		} finally {
			PageThreadLocal.clearResultPage();
		}
	}
}
