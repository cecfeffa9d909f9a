/*
 * Turns any Shiro exception that reaches a controller into a ResultVo error body. It starts from
 * SYS_FAILURE and picks a more specific ResultEnum by the exception's type. For the unauthorized
 * and disabled-account cases it also checks the direct cause. It then logs the message with the
 * stack trace and returns the result.
 */
package com.dalsavio.common.account.shiro.exception;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.model.ResultVo;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.ShiroException;
import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 账户权限相关的异常处理类
 *
 */
@RestControllerAdvice
public class ShiroExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(ShiroExceptionHandler.class);

    /**
     * 账户权限相关的异常，包括登录失败、权限不足、被禁用等
     *
     * @param request 请求对象
     * @param exception 异常类实例
     */
    @ExceptionHandler(ShiroException.class)
    public ResultVo processingException(HttpServletRequest request, Exception exception) {
        // Any ShiroException that matches none of the branches keeps SYS_FAILURE.
        ResultEnum resultEnum = ResultEnum.SYS_FAILURE;
        // 异常原因
        if (exception instanceof IncorrectCredentialsException) {
            // IncorrectCredentialsException is itself an AuthenticationException, so it must be
            // tested before the catch-all AuthenticationException branch.
            resultEnum = ResultEnum.AUTH_LOGIN_INCORRECT;
        } else if (exception instanceof UnauthenticatedException) {
            resultEnum = ResultEnum.AUTH_NOT_LOGIN;
        } else if (exception instanceof UnauthorizedException
                || exception.getCause() instanceof  UnauthorizedException) {
            // The cause is checked too. An AuthenticationException that wraps an
            // UnauthorizedException therefore maps here, not to AUTH_ACCOUNT_NOT_EXISTS.
            resultEnum = ResultEnum.AUTH_NOT_PERMISSION;
        } else if (exception instanceof DisabledAccountException
                || exception.getCause() instanceof DisabledAccountException) {
            // DisabledAccountException继承自AccountException，须先判断
            resultEnum = ResultEnum.AUTH_ACCOUNT_DENIED;
        } else if (exception instanceof AccountException) {
            resultEnum = ResultEnum.AUTH_ACCOUNT_NOT_EXISTS;
        } else if (exception instanceof AuthenticationException) {
            // Other authentication failures report the same code as a missing account.
            resultEnum = ResultEnum.AUTH_ACCOUNT_NOT_EXISTS;
        }

        logger.error(resultEnum.getMsg(), exception);
        return new ResultVo(resultEnum);
    }
}
