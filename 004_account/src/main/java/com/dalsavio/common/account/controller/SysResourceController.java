/*
 * Serves one audited POST endpoint under sys/account/resource that returns the resources for a
 * role, delegating to SysResourceService.
 */
package com.dalsavio.common.account.controller;

import com.dalsavio.common.account.annotation.TraceLog;
import com.dalsavio.common.account.service.SysResourceService;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.mvc.controller.BaseController;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("sys/account/resource")
public class SysResourceController extends BaseController {
	
	@Autowired
	private SysResourceService sysResourceService;
	
	@TraceLog(modelName = "系统-账户-资源-通过角色查所有资源")
	@RequestMapping(value = "queryAllByRoleId", method = RequestMethod.POST)
	public ResultVo queryAllByRoleId(@NotBlank(message="角色ID不能为空") String roleId) {
		return sysResourceService.queryAllByRoleId(roleId);
	}
	
}
