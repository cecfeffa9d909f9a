/*
 * Resource view object that adds nothing to SysResource except serialVersionUID.
 */
package com.dalsavio.common.account.model.vo;

import com.dalsavio.common.account.model.po.SysResource;

/**
 * 资源表 Vo
 *
 */
public class SysResourceVo extends SysResource {

    private static final long serialVersionUID = 1L;

}
