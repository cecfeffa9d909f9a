package com.dalsavio.common.account.mapper;

import com.dalsavio.common.account.model.po.SysUser;
import com.dalsavio.common.account.model.vo.SysUserVo;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 用户表 继承基类
 *
 */
@Repository
public interface SysUserMapper extends BaseMapper<SysUser> {

    /**
     * 根据系统登录名和登录密码查询
     * @param loginName     用户登录名
     * @param loginPwd      用户登录密码
     * @return              结果
     */
    SysUserVo queryByLoginNameAndPwd(
            @Param("loginName") String loginName, @Param("loginPwd") String loginPwd);

}
