/*
 * Maps role management under sys/account/role: add, modify, remove, resource authorization and
 * paged query, each a direct call to SysRoleService and each audited. None of the mappings
 * restrict the HTTP method.
 */
package com.dalsavio.common.account.controller;

import com.dalsavio.common.account.annotation.TraceLog;
import com.dalsavio.common.account.model.dto.SysRoleDto;
import com.dalsavio.common.account.service.SysRoleService;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.mvc.controller.BaseController;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("sys/account/role")
public class SysRoleController extends BaseController {
	
	@Autowired
	private SysRoleService sysRoleService;
	
	@TraceLog(modelName = "系统-账户-角色-添加")
	@RequestMapping("add")
	public ResultVo add(@Valid SysRoleDto dto) {
		return sysRoleService.add(dto);
	}

	@TraceLog(modelName = "系统-账户-角色-修改")
	@RequestMapping("modify")
	public ResultVo modify(@Valid SysRoleDto dto) {
		return sysRoleService.modify(dto);
	}
	
	@TraceLog(modelName = "系统-账户-角色-删除")
	@RequestMapping("remove")
	public ResultVo remove(@NotBlank(message="角色ID不能为空") String id) {
		return sysRoleService.remove(id);
	}
	
	@TraceLog(modelName = "系统-账户-角色-授权资源")
	@RequestMapping("authorization")
	public ResultVo authorization(@NotBlank(message="角色ID不能为空") String id, String resourceIds) {
		return sysRoleService.authorization(id, resourceIds);
	}
	
	@TraceLog(modelName = "系统-账户-角色-分页查询")
	@RequestMapping("queryByPage")
	public ResultVo queryByPage(SysRoleDto dto) {
		return sysRoleService.queryByPage(dto);
	}
	
}
