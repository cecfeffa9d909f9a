/*
 * Entity for sys_user: login name, stored password value, real name, role id, enabled flag and
 * last login time, plus the common id and timestamps from CommonEntity.
 */
package com.dalsavio.common.account.model.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.dalsavio.common.orm.model.CommonEntity;

import java.util.Date;

/**
 * 系统用户表
 *
 */
@TableName("sys_user")
public class SysUser extends CommonEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 登录名
     */
    private String loginName;

    /**
     * 登录密码(MD5)
     */
    private String loginPwd;

    /**
     * 真实姓名
     */
    private String realName;

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 是否可用，0为禁用
     */
    private String valid;

    /**
     * 最后登录时间
     */
    private Date lastLoginTime;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    /**
     * Stores whatever value it is given and hashes nothing, so the value must already be in the
     * stored form described on the field.
     */
    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * Kept as a String; convert it when matching against SysRoleResource.roleId, which is a Long.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getValid() {
        return valid;
    }

    /**
     * The field comment gives "0" for disabled; the value is a String, so compare with "0", not
     * the number 0.
     */
    public void setValid(String valid) {
        this.valid = valid;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
