/*
 * Reserves the sys/account/user path with an injected SysUserService and a logger, but declares no
 * endpoints.
 */
package com.dalsavio.common.account.controller;

import com.dalsavio.common.account.service.SysUserService;
import com.dalsavio.common.core.mvc.controller.BaseController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("sys/account/user")
public class SysUserController extends BaseController {
	
	/**
	 * No handler method calls this service yet; it is only injected.
	 */
	@Autowired
	private SysUserService sysUserService;
	
	private static final Logger logger = LoggerFactory.getLogger(SysUserController.class);
	
}
