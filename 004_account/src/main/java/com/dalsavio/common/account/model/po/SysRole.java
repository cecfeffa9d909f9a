/*
 * Entity for sys_role holding a role's name and a required flag, with the id and timestamps from
 * CommonEntity.
 */
package com.dalsavio.common.account.model.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.dalsavio.common.orm.model.CommonEntity;

import javax.validation.constraints.NotBlank;

/**
 * 系统角色表
 *
 */
@TableName("sys_role")
public class SysRole extends CommonEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 角色名称
     */
    @NotBlank(message="角色名称不能为空")
    private String name;

    /**
     * 是否必需
     */
    private String required;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }
}
