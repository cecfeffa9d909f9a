/*
 * Authenticates username/password logins and answers role and permission checks. The login step
 * hashes the submitted password with unsalted single-round MD5 and looks the user up by name and
 * hash. It rejects users who are missing, disabled or without resources, records the login time,
 * and returns the user object as principal. Authorization info comes from SysAuthcService.
 * isPermitted and hasRole grant everything to a user that service reports as super admin before
 * falling back to Shiro's normal checks.
 */
package com.dalsavio.common.account.shiro.realm;

import com.dalsavio.common.account.model.po.SysResource;
import com.dalsavio.common.account.model.po.SysUser;
import com.dalsavio.common.account.model.vo.SysUserVo;
import com.dalsavio.common.account.service.SysAuthcService;
import com.dalsavio.common.account.service.SysResourceService;
import com.dalsavio.common.account.service.SysUserService;
import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.util.DateUtils;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * shiro 用户名密码token realm
 *
 */
public class UsernamePasswordRealm extends AuthorizingRealm {

    // 服务在首次使用时才取得，使其在事务切面之后创建并带上事务代理
    @Autowired
    @Lazy
    private SysAuthcService sysAuthcService;
    @Autowired
    @Lazy
    private SysUserService sysUserService;
    @Autowired
    @Lazy
    private SysResourceService sysResourceService;

    private static final Logger logger = LoggerFactory.getLogger(UsernamePasswordRealm.class);

    /**
     * 获取身份验证相关信息:通过用户名和密码获取用户信息
     *
     * @param authenticationToken Token凭证
     * @return 认证信息
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) throws AuthenticationException {
        // supports admits only UsernamePasswordToken, so tokens of that type are what reach this
        // method.
        UsernamePasswordToken usernamePasswordToken = null;
        if (authenticationToken instanceof UsernamePasswordToken) {
            usernamePasswordToken = (UsernamePasswordToken) authenticationToken;
        }
        // 用事先约定的MD5加密做成一个字符串
        String username = usernamePasswordToken.getUsername();
        // No salt and one iteration; toHex gives the 32-character hex digest, which is used as the
        // password in the lookup.
        SimpleHash simpleHash = new SimpleHash("MD5", usernamePasswordToken.getPassword(), null, 1);
        String password = simpleHash.toHex();

        // 通过用户名、密码查用户
        SysUserVo aeSysUserVo = sysUserService.queryByLoginNameAndPwd(username, password);
        // Because name and hash are matched together, a wrong password and an unknown name give
        // the same message.
        if (aeSysUserVo == null) {
            throw new AuthenticationException(ResultEnum.AUTH_ACCOUNT_NOT_EXISTS.getMsg());
        }
        // 用户存在时，查该用户权限资源: 获取用户角色下用户资源
        List<SysResource> resourceList = sysResourceService.queryByRoleId(aeSysUserVo.getRoleId());
        // A valid flag of "0" marks a disabled account, which the exception handler reports as
        // AUTH_ACCOUNT_DENIED.
        if (aeSysUserVo.getValid().equalsIgnoreCase("0")) {
            throw new DisabledAccountException(ResultEnum.AUTH_ACCOUNT_DENIED.getMsg());
        }

        // 用户登录时,必须拥有一个操作权限,否则不得登录
        if (CollectionUtils.isEmpty(resourceList)) {
            // If this is wrapped on its way out, the exception handler also checks the cause, so
            // it still maps to AUTH_NOT_PERMISSION.
            throw new UnauthorizedException(ResultEnum.AUTH_NOT_PERMISSION.getMsg());
        }

        // The last-login time is written only after every check above has passed, so rejected
        // attempts leave it unchanged.
        aeSysUserVo.setLastLoginTime(DateUtils.nowDate());
        sysUserService.updateById(aeSysUserVo);

        logger.info("身份认证成功，登录用户：" + username);

        // The user object becomes the primary principal that isPermitted and hasRole read back;
        // the hex hash is returned as the stored credentials.
        return new SimpleAuthenticationInfo(aeSysUserVo, password, getName());
    }

     /**
     * 获取用户角色和权限:获取授权信息
     *
     * @param principals PrincipalCollection
     * @return 角色、权限授权信息
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // The principals are not passed on; the service builds the roles and permissions itself.
        return sysAuthcService.authorization();
    }

    /**
     * 验证类型
     *
     * @param token Token凭证
     * @return 是否支持该类型
     */
    @Override
    public boolean supports(AuthenticationToken token) {
        //这里指定本类支持UsernamePasswordToken类型
        return token instanceof UsernamePasswordToken;
    }

    /**
     * 判断权限：subject调用isPermitted时主动调用
     *
     * @param principal 用户身份信息
     * @param permission 要检测的权限名
     * @return 是否拥有该权限
     */
    @Override
    public boolean isPermitted(PrincipalCollection principal, String permission) {
        // A super admin gets true without the normal permission check running.
        SysUser sysUser = (SysUser) principal.getPrimaryPrincipal();
        // 超级管理员 或 普通用户有权限
        return sysAuthcService.isSuperAdmin(sysUser) || super.isPermitted(principal, permission);
    }

    /**
     * 判断角色：subject调用hasRole时主动调用
     *
     * @param principal 用户身份信息
     * @param roleIdentifier 要检测的角色名
     * @return 是否拥有该角色
     */
    @Override
    public boolean hasRole(PrincipalCollection principal, String roleIdentifier) {
        // The super-admin rule from isPermitted, applied to role checks.
        SysUser sysUser = (SysUser) principal.getPrimaryPrincipal();
        // 超级管理员 或 普通用户有该角色
        return sysAuthcService.isSuperAdmin(sysUser) || super.hasRole(principal, roleIdentifier);
    }

}
