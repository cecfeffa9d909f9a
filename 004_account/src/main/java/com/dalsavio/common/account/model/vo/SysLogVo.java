/*
 * Operation-log view object: every SysLog field plus operateResultName, a display-text field with
 * a plain getter and setter.
 */
package com.dalsavio.common.account.model.vo;

import com.dalsavio.common.account.model.po.SysLog;

/**
 * 操作日志表 Vo
 *
 */
public class SysLogVo extends SysLog {

	private static final long serialVersionUID = 1L;
	private String operateResultName;

	public String getOperateResultName() {
		return operateResultName;
	}

	public void setOperateResultName(String operateResultName) {
		this.operateResultName = operateResultName;
	}

}
