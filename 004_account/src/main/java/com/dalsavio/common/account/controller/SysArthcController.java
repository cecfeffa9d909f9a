/*
 * Exposes the authentication endpoints under sys/account/authc: login, logout, and issuing and
 * checking image captchas. Each endpoint delegates to an authentication or captcha service and is
 * audited by TraceLog. @Validated makes the NotNull checks on the plain parameters run before a
 * method body executes.
 */
package com.dalsavio.common.account.controller;

import com.dalsavio.common.account.annotation.TraceLog;
import com.dalsavio.common.account.service.SysAuthcService;
import com.dalsavio.common.account.service.SysCaptchaService;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.mvc.controller.BaseController;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("sys/account/authc")
public class SysArthcController extends BaseController {

	@Autowired
	private SysAuthcService sysAuthcService;
	@Autowired
	private SysCaptchaService sysCaptchaService;
	
	private static final Logger logger = LoggerFactory.getLogger(SysArthcController.class);
	
	/**
	 * Because the password parameter is named loginPwd, the audit aspect writes it as masked when
	 * parameter names resolve. The loginName is still recorded in plain text.
	 */
	@TraceLog(modelName = "系统-账户-认证-登入")
	@RequestMapping(value = "login", method = RequestMethod.POST)
	public ResultVo login(@NotNull(message="登录名为空") String loginName, @NotNull(message="登录密码为空") String loginPwd) {
		// The third argument is fixed to false, and the fourth is the parameter map built by the
		// inherited convertParameterMap.
		return sysAuthcService.login(loginName, loginPwd, false, convertParameterMap());
	}
	
	@TraceLog(modelName = "系统-账户-认证-登出")
	@RequestMapping(value = "logout", method = RequestMethod.POST)
	public ResultVo logout() {
		return sysAuthcService.logout();
	}
	
	/**
	 * Each captcha request is audited too, so every fetch adds a log record.
	 */
	@TraceLog(modelName = "系统-账户-认证-获取图像验证码")
	@RequestMapping(value = "getImageCaptcha", method = RequestMethod.POST)
	public ResultVo getImageCaptcha() {
		return sysCaptchaService.getImageCaptcha();
	}
	
	@TraceLog(modelName = "系统-账户-认证-验证图像验证码")
	@RequestMapping(value = "verifyImageCaptcha", method = RequestMethod.POST)
	public ResultVo verifyImageCaptcha(@NotNull(message="图像验证码标识不能为空") String uuid, @NotNull(message="图像验证码不能为空") String captcha) {
		return sysCaptchaService.verifyImageCaptcha(uuid, captcha);
	}
	
}
