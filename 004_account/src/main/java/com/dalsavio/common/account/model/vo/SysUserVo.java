/*
 * Adds no fields to SysUser; it exposes the same user data under a view-object type.
 */
package com.dalsavio.common.account.model.vo;

import com.dalsavio.common.account.model.po.SysUser;

/**
 * 系统用户表 Vo
 *
 */
public class SysUserVo extends SysUser {

    private static final long serialVersionUID = 1L;

}
