/*
 * Adds nothing to SysLog; it reuses every log field under a DTO type.
 */
package com.dalsavio.common.account.model.dto;

import com.dalsavio.common.account.model.po.SysLog;

/**
 * 操作日志表 Dto
 *
 */
public class SysLogDto extends SysLog {

    private static final long serialVersionUID = 1L;

}
