/*
 * Service for system user rows; its lookup passes the login name and password straight to the
 * mapper query, which decides how they are matched.
 */
package com.dalsavio.common.account.service;

import com.dalsavio.common.account.mapper.SysUserMapper;
import com.dalsavio.common.account.model.po.SysUser;
import com.dalsavio.common.account.model.vo.SysUserVo;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoSuccess;
import com.dalsavio.common.orm.service.BaseService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统用户表 服务实现类
 * </p>
 */
@Service
public class SysUserService extends BaseService<SysUserMapper, SysUser> {

    @Autowired
    private SysUserMapper sysUserMapper;

    /**
     * Returns whatever view object the mapper query yields for the pair; this method adds no check
     * of its own.
     */
    public SysUserVo queryByLoginNameAndPwd(String loginName, String loginPwd) {
        return sysUserMapper.queryByLoginNameAndPwd(loginName, loginPwd);
    }

    public ResultVo test(Integer name, Float sex, Map sysUser, double age, String flag) {
        System.out.println("====>: " + age);
        return new ResultVoSuccess("成功");
    }
}
