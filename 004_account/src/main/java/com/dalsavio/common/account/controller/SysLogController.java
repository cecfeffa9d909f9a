/*
 * Exposes paged listing, lookup by id and removal of audit log records under sys/account/log, each
 * delegating to SysLogService. Every endpoint is itself audited, so reading or removing logs adds
 * a new record.
 */
package com.dalsavio.common.account.controller;

import com.dalsavio.common.account.annotation.TraceLog;
import com.dalsavio.common.account.model.dto.SysLogDto;
import com.dalsavio.common.account.service.SysLogService;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.mvc.controller.BaseController;

import javax.validation.constraints.NotBlank;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("sys/account/log")
public class SysLogController extends BaseController {

	@Autowired
	private SysLogService sysLogService;
	
	@TraceLog(modelName = "系统-账户-日志-分页查询")
	@RequestMapping("queryByPage")
	public ResultVo queryByPage(SysLogDto dto) {
		return sysLogService.queryByPage(dto);
	}
	
	@TraceLog(modelName = "系统-账户-日志-通过ID查询")
	@RequestMapping("queryById")
	public ResultVo queryById(@NotBlank(message="ID不能为空") String id) {
		return sysLogService.queryById(id);
	}
	
	@TraceLog(modelName = "系统-账户-日志-删除")
	@RequestMapping("remove")
	@ResponseBody
	public ResultVo remove(@NotBlank(message="日期不能为空") String date) {
		return sysLogService.remove(date);
	}
	
}
