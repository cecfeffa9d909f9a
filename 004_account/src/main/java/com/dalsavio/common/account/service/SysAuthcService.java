/*
 * Handles Shiro authentication and authorization for system users. login first runs every
 * ILoginProcessingChain bean in turn and calls Shiro's Subject.login only if each one returns the
 * success code. authorization builds the role and permission set for the current principal from
 * SysRoleService and SysResourceService. A user whose roleId is "-1" is a super admin and is
 * exempt from the role check and the resource lookup. The chain beans are fetched from the Spring
 * context on first use and kept in a static map.
 */
package com.dalsavio.common.account.service;

import com.dalsavio.common.account.event.ILoginProcessingChain;
import com.dalsavio.common.account.model.po.SysResource;
import com.dalsavio.common.account.model.po.SysRole;
import com.dalsavio.common.account.model.po.SysUser;
import com.dalsavio.common.account.model.vo.SysUserVo;
import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.exception.ApplicationException;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoFailure;
import com.dalsavio.common.core.model.ResultVoSuccess;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.util.SpringContextUtils;
import com.dalsavio.common.util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysAuthcService {

    @Autowired
    private SysRoleService sysRoleService;

    @Autowired
    private SysResourceService sysResourceService;

    /**
     * Static, so every instance shares it. It stays null until the first login, then holds every
     * ILoginProcessingChain bean for the rest of the process; beans registered later are not
     * picked up.
     */
    private static Map<String, ILoginProcessingChain> loginProcessingChainMap = null;

    private static final Logger logger = LoggerFactory.getLogger(SysAuthcService.class);

    public ResultVo login(
            String loginName,
            String loginPwd,
            boolean rememberMe,
            Map<String, String> parameterMap) {

        // 执行登录前置处理
        ResultVo resultVo = executeLoginProcessingChain(parameterMap);
        // A non-success chain result, for example a wrong captcha, is returned to the caller as it
        // is, and Shiro is never asked to authenticate.
        if (resultVo.getCode().equalsIgnoreCase(ResultEnum.SYS_SUCCESS.getCode())) {
            resultVo = new ResultVoSuccess("登录成功");
            UsernamePasswordToken usernamePasswordToken = new UsernamePasswordToken(loginName, loginPwd, rememberMe);
            // Shiro throws an AuthenticationException here when the credentials are rejected, so
            // the success result below is only returned after a real login.
            SecurityUtils.getSubject().login(usernamePasswordToken);
            // The session id is returned as the data so the client can present it on later
            // requests.
            resultVo.setData(SecurityUtils.getSubject().getSession().getId());
        }

        return resultVo;
    }

    /**
     * 登出
     *
     * @return {@link ResultVo}
     */
    public ResultVo logout() {
        // Any exception from Shiro's logout is logged and turned into a failure result instead of
        // being propagated.
        ResultVo resultVo = null;
        try {
            SecurityUtils.getSubject().logout();
            resultVo = new ResultVoSuccess("登出成功");
        } catch (Exception ex) {
            logger.info("登出失败", ex);
            resultVo = new ResultVoFailure("登出失败");
        }
        return resultVo;
    }

    /**
     * Expects an authenticated subject whose principal is a SysUserVo, because the cast below
     * depends on it. Each user gets at most one role, looked up by roleId.
     */
    public SimpleAuthorizationInfo authorization() {
        SimpleAuthorizationInfo simpleAuthorizationInfo = new SimpleAuthorizationInfo();

        // 角色列表
        SysUserVo aeSysUserVo = (SysUserVo) SecurityUtils.getSubject().getPrincipal();
        SysRole aeSysRole = sysRoleService.getById(aeSysUserVo.getRoleId());
        // A normal user whose roleId matches no role fails here. A super admin with roleId "-1"
        // normally has no matching role and passes.
        if (!isSuperAdmin(aeSysUserVo) && aeSysRole == null) {
            throw new ApplicationException(ResultEnum.AUTH_NOT_ROLE.getMsg());
        }

        // 设置角色
        if (aeSysRole != null) {
            Set<String> roleSet = new HashSet<>();
            roleSet.add(aeSysRole.getName());
            simpleAuthorizationInfo.setRoles(roleSet);
        }

        // 角色拥有的资源列表
        List<SysResource> resoureceList = null;
        // Super admins never get resource codes here, so their permission set stays empty. Only
        // normal users receive their role's resource codes.
        if (!isSuperAdmin(aeSysUserVo) && aeSysRole != null) {
            resoureceList = sysResourceService.queryByRoleId(aeSysRole.getId());
        }

        // 设置资源权限
        Set<String> permissionSet = new HashSet<>();
        // Resources with blank codes are dropped. Duplicate codes collapse because the codes go
        // into a Set.
        if (!ObjectUtils.isEmpty(resoureceList)) {
            permissionSet = resoureceList.stream()
                    .filter(e -> StringUtils.isNotBlank(e.getCode()))
                    .map(SysResource::getCode)
                    .collect(Collectors.toSet());
        }
        simpleAuthorizationInfo.setStringPermissions(permissionSet);

        return simpleAuthorizationInfo;
    }

    public boolean isSuperAdmin(SysUser sysUser) {
        if (sysUser != null) {
            // Case-insensitive match on the literal role id "-1"; a null user is never a super
            // admin.
            return "-1".equalsIgnoreCase(sysUser.getRoleId());
        }
        return false;
    }

    /**
     * 执行登录前置处理
     *
     * @param parameterMap 请求参数
     * @return {@link ResultVo}
     */
    private ResultVo executeLoginProcessingChain(Map<String, String> parameterMap) {
        // Lazy, unsynchronized initialization: concurrent first logins may each look up the beans,
        // and the last assignment wins.
        if (loginProcessingChainMap == null) {
            loginProcessingChainMap = SpringContextUtils.getBeansOfType(ILoginProcessingChain.class);
        }
        // With no chain beans at all, this default success lets login go straight to Shiro.
        ResultVo resultVo = ResultVoBuilder.success();
        // Beans run in the iteration order of the map that SpringContextUtils returns.
        for (ILoginProcessingChain loginProcessingChain : loginProcessingChainMap.values()) {
            // The chain's result replaces the previous one, so the method returns either the first
            // non-success result or the last success.
            resultVo = loginProcessingChain.loginPreprocessing(parameterMap);
            // 待处理的类名
            String className = StringUtils.rightPad(StringUtils.substringBefore(loginProcessingChain.getClass().getSimpleName(), "$"), 35);
            // 是否处理下一链
            boolean isContinue = (resultVo.getCode().equalsIgnoreCase(ResultEnum.SYS_SUCCESS.getCode()));
            // The class name is cut at the first "$" so that a generated subclass name such as
            // "X$$Enhancer..." logs as "X". It is then padded to 35 characters so log columns line
            // up.
            logger.info("登录业务处理链：[{}]，执行结果：[{}]，处理下一链：[{}]", className, resultVo.getCode(), isContinue);
            // Stops at the first non-success code, so the beans after it never run.
            if (!(resultVo.getCode().equalsIgnoreCase(ResultEnum.SYS_SUCCESS.getCode()))) {
                break;
            }
        }
        return resultVo;
    }
}
