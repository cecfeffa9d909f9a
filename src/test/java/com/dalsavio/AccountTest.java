/*
 * Drives the account module end to end over HTTP against the shared running program: login and
 * logout with the returned token, login failures, image and arithmetic captchas kept in Redis,
 * single-session login, role-based authorization checked directly on the realm, the trace log,
 * roles and the resource tree. Each test makes its own users and roles through the inherited JDBC
 * template, using nanoTime-based names so that unique columns never collide between tests or
 * reruns. Tests that change fields of the captcha service reset them in finally blocks, because
 * the service bean and Redis are shared by every test in the same Spring context.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsavio.common.account.model.vo.SysUserVo;
import com.dalsavio.common.account.service.SysCaptchaService;
import com.dalsavio.common.account.shiro.realm.UsernamePasswordRealm;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

class AccountTest extends ApiTestSupport {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private SysCaptchaService sysCaptchaService;

    @Autowired
    private UsernamePasswordRealm usernamePasswordRealm;

    @Autowired
    private SecurityManager securityManager;

    /**
     * Creates a role with a unique name, links it to each comma-separated resource id and returns
     * its id, read back by name because the insert returns no key. For "1,2" it inserts two links.
     * For "" the split yields one empty string, which the isEmpty check skips, so the role gets no
     * resources.
     */
    private long roleWithResources(String resourceIds) {
        String name = "role" + System.nanoTime();
        jdbc.update("insert into sys_role (name) values (?)", name);
        long roleId = jdbc.queryForObject("select id from sys_role where name = ?", Long.class, name);
        for (String resourceId : resourceIds.split(",")) {
            if (!resourceId.isEmpty()) {
                jdbc.update("insert into sys_role_resource (role_id, resource_id) values (?, ?)", roleId, resourceId);
            }
        }
        return roleId;
    }

    @Test
    void loginTokenAuthorisesUntilLogout() {
        // The role holds resources 1 and 2, and valid "1" marks an enabled user; insertUser stores
        // the password "secret" that login then sends.
        String loginName = insertUser(String.valueOf(roleWithResources("1,2")), "1");
        String token = login(loginName, "secret");
        assertNotNull(token);
        // A successful login stamps last_login_time on the user row.
        assertNotNull(jdbc.queryForObject("select last_login_time from sys_user where login_name = ?", Object.class, loginName));
        // roleId -1 asks for every resource; here the call only has to pass authorization, so
        // "00000" shows that the token is accepted.
        assertEquals("00000", post("/sys/account/resource/queryAllByRoleId", token, "roleId", "-1").get("code"));

        assertEquals("登出成功", post("/sys/account/authc/logout", token).get("msg"));
        // The same token now gets 10001, so logout ended the session behind the token and did not
        // just return a message.
        assertEquals("10001", post("/sys/account/resource/queryAllByRoleId", token, "roleId", "-1").get("code"));
    }

    @Test
    void loginFailuresAnswerTheirCodes() {
        // A wrong admin password gives 10005. Each following case changes one condition: a
        // disabled user (valid "0") gives 10002, and a role with no resources gives 10003.
        assertEquals("10005", post("/sys/account/authc/login", null, "loginName", "admin", "loginPwd", "wrong").get("code"));
        String disabled = insertUser(String.valueOf(roleWithResources("1")), "0");
        assertEquals("10002", post("/sys/account/authc/login", null, "loginName", disabled, "loginPwd", "secret").get("code"));
        String withoutResources = insertUser(String.valueOf(roleWithResources("")), "1");
        assertEquals("10003", post("/sys/account/authc/login", null, "loginName", withoutResources, "loginPwd", "secret").get("code"));
        // Leaving out loginPwd fails parameter checking with 20003 and a message about the empty
        // password.
        Map<String, Object> missing = post("/sys/account/authc/login", null, "loginName", "admin");
        assertEquals("20003", missing.get("code"));
        assertEquals("登录密码为空", missing.get("msg"));
    }

    @Test
    void imageCaptchaVerifiesOnce() {
        // The answer is read straight from Redis under "captcha:" plus the returned uuid, because
        // the client only gets a PNG data URL.
        Map<String, Object> captcha = (Map<String, Object>) post("/sys/account/authc/getImageCaptcha", null).get("data");
        String uuid = (String) captcha.get("uuid");
        assertTrue(((String) captcha.get("captcha")).startsWith("data:image/png;base64,"));
        String answer = stringRedisTemplate.opsForValue().get("captcha:" + uuid);
        assertEquals(4, answer.length());

        // The lowercased answer verifies, so the check ignores case. Sending the answer again then
        // gives 10008, the same code that an unknown uuid gets below, so a captcha verifies only
        // once.
        assertEquals("00000", post("/sys/account/authc/verifyImageCaptcha", null, "uuid", uuid, "captcha", answer.toLowerCase()).get("code"));
        assertEquals("10008", post("/sys/account/authc/verifyImageCaptcha", null, "uuid", uuid, "captcha", answer).get("code"));
        String other = (String) ((Map<String, Object>) post("/sys/account/authc/getImageCaptcha", null).get("data")).get("uuid");
        // A fresh captcha with a wrong answer gives 10009 instead. Empty uuid and captcha values
        // fail parameter checking with 20003.
        assertEquals("10009", post("/sys/account/authc/verifyImageCaptcha", null, "uuid", other, "captcha", "?").get("code"));
        assertEquals("20003", post("/sys/account/authc/verifyImageCaptcha", null, "uuid", "", "captcha", "").get("code"));
        // a uuid names captchas only, never another entry of the cache
        stringRedisTemplate.opsForValue().set("account:test", "kept");
        // The lookup key carries the captcha prefix, so it finds nothing, answers the no-captcha
        // code and leaves the other entry in place.
        assertEquals("10008", post("/sys/account/authc/verifyImageCaptcha", null, "uuid", "account:test", "captcha", "kept").get("code"));
        assertEquals("kept", stringRedisTemplate.opsForValue().get("account:test"));
    }

    @Test
    void arithmeticCaptchaKeepsTheResult() {
        // With captchaType "1", the service stores a numeric result instead of letters, and the
        // value must parse as an int from 0 to 81.
        ReflectionTestUtils.setField(sysCaptchaService, "captchaType", "1");
        try {
            String uuid = (String) ((Map<String, Object>) post("/sys/account/authc/getImageCaptcha", null).get("data")).get("uuid");
            int result = Integer.parseInt(stringRedisTemplate.opsForValue().get("captcha:" + uuid));
            assertTrue(result >= 0 && result <= 81);
        } finally {
            // Restores type "2", the letter captcha that other tests read back as a four-character
            // answer; leaving "1" on the shared bean would break them.
            ReflectionTestUtils.setField(sysCaptchaService, "captchaType", "2");
        }
    }

    @Test
    void loginCaptchaChainStopsLoginWithoutValidCaptcha() {
        // With loginCaptcha on, correct credentials alone fail with 20003. Adding the uuid and the
        // answer read from Redis lets the same login through.
        ReflectionTestUtils.setField(sysCaptchaService, "loginCaptcha", true);
        try {
            Map<String, Object> withoutCaptcha = post("/sys/account/authc/login", null, "loginName", "admin", "loginPwd", "admin");
            assertEquals("20003", withoutCaptcha.get("code"));
            Map<String, Object> captcha = (Map<String, Object>) post("/sys/account/authc/getImageCaptcha", null).get("data");
            String uuid = (String) captcha.get("uuid");
            String answer = stringRedisTemplate.opsForValue().get("captcha:" + uuid);
            Map<String, Object> withCaptcha = post("/sys/account/authc/login", null, "loginName", "admin", "loginPwd", "admin", "uuid", uuid, "captcha", answer);
            assertEquals("00000", withCaptcha.get("code"));
        } finally {
            // Switched off again, because the other tests log in without sending a captcha.
            ReflectionTestUtils.setField(sysCaptchaService, "loginCaptcha", false);
        }
    }

    @Test
    void secondLoginKicksOutTheFirstSession() {
        // Each login of the same user issues a new token. After the second login the first token
        // gets 10007, while the second still answers "00000" before and after that, so only the
        // newest session survives.
        String loginName = insertUser(String.valueOf(roleWithResources("1")), "1");
        String first = login(loginName, "secret");
        assertEquals("00000", post("/sys/account/resource/queryAllByRoleId", first, "roleId", "-1").get("code"));
        String second = login(loginName, "secret");
        assertEquals("00000", post("/sys/account/resource/queryAllByRoleId", second, "roleId", "-1").get("code"));
        assertEquals("10007", post("/sys/account/resource/queryAllByRoleId", first, "roleId", "-1").get("code"));
        assertEquals("00000", post("/sys/account/resource/queryAllByRoleId", second, "roleId", "-1").get("code"));
    }

    /**
     * Builds an authenticated Subject whose principal is a SysUserVo with the given role id, with
     * no login or session involved, and asks the realm in order: is "sys:role" permitted, is
     * "sys:log" permitted, and does the role name match. The principal collection carries the
     * realm's name, so the realm's lookups find the principal.
     */
    private boolean[] permissionsOf(String roleId, String roleName) throws Exception {
        SysUserVo user = new SysUserVo();
        user.setId(String.valueOf(System.nanoTime()));
        user.setRoleId(roleId);
        PrincipalCollection principals = new SimplePrincipalCollection(user, usernamePasswordRealm.getName());
        // execute binds the built subject to the current thread while the realm checks run.
        return new Subject.Builder(securityManager).principals(principals).authenticated(true).buildSubject().execute(() -> new boolean[] {
            usernamePasswordRealm.isPermitted(principals, "sys:role"), usernamePasswordRealm.isPermitted(principals, "sys:log"),
            usernamePasswordRealm.hasRole(principals, roleName)});
    }

    @Test
    void authorizationComesFromTheRoleResources() throws Exception {
        // A role holding only resource 2 is permitted "sys:role" but not "sys:log" and matches its
        // own name. Role id -1 passes all three checks, even with the name "any".
        long roleId = roleWithResources("2");
        String roleName = jdbc.queryForObject("select name from sys_role where id = ?", String.class, roleId);
        assertArrayEquals(new boolean[] {true, false, true}, permissionsOf(String.valueOf(roleId), roleName));
        assertArrayEquals(new boolean[] {true, true, true}, permissionsOf("-1", "any"));
    }

    @Test
    void traceLogRecordsCallsAndIsQueried() {
        post("/sys/account/authc/login", null, "loginName", "admin", "loginPwd", "bad");
        // The failed login above is written to sys_log with operate_result "0", the password
        // masked in the stored JSON arguments, the AuthenticationException in error_info, and the
        // loopback address of the test client.
        Map<String, Object> failed = jdbc.queryForMap("select * from sys_log where method_name = 'login' order by id desc limit 1");
        assertEquals("0", failed.get("operate_result"));
        assertEquals("{\"loginName\":\"admin\",\"loginPwd\":\"******\"}", failed.get("arguments"));
        assertTrue(((String) failed.get("error_info")).contains("AuthenticationException"));
        assertEquals("127.0.0.1", failed.get("ipaddress"));

        String token = loginAdmin();
        post("/sys/account/resource/queryAllByRoleId", token, "roleId", "-1");
        // page and rows are form fields. The page holds two rows, and the total counts at least
        // the failed login and the queryAllByRoleId call.
        Map<String, Object> page = post("/sys/account/log/queryByPage", token, "page", "1", "rows", "2");
        assertEquals(2, ((List<?>) page.get("data")).size());
        Map<String, Object> pageInfo = (Map<String, Object>) page.get("page");
        assertEquals(2, pageInfo.get("rows"));
        assertTrue(((Number) pageInfo.get("total")).longValue() >= 2);
        // The newest row is the queryAllByRoleId call, marked successful ("1") and credited to the
        // admin's name, so the queryByPage call itself is not among the rows it returns.
        Map<String, Object> newest = (Map<String, Object>) ((List<?>) page.get("data")).get(0);
        assertEquals("1", newest.get("operateResult"));
        assertEquals("超级管理员", newest.get("operator"));

        // queryById returns that same row by its id, and an empty id fails parameter checking with
        // 20003.
        Map<String, Object> byId = (Map<String, Object>) post("/sys/account/log/queryById", token, "id", String.valueOf(newest.get("id"))).get("data");
        assertEquals("queryAllByRoleId", byId.get("methodName"));
        assertEquals("20003", post("/sys/account/log/queryById", token, "id", "").get("code"));
    }

    @Test
    void removeLogsUpToTheEndOfTheDay() {
        String token = loginAdmin();
        // The row is stamped one second before the end of its day. Removing by the day before
        // deletes nothing, while removing by the row's own day deletes it, so the given date
        // counts up to the end of that day.
        jdbc.update("insert into sys_log (method_name, operate_time) values ('old', '2001-01-01 23:59:59')");
        assertEquals("未删除任何日志数据", post("/sys/account/log/remove", token, "date", "2000-12-31").get("msg"));
        assertEquals("日志数据删除成功", post("/sys/account/log/remove", token, "date", "2001-01-01").get("msg"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from sys_log where method_name = 'old'", Integer.class));
        assertEquals("20003", post("/sys/account/log/remove", token, "date", "").get("code"));
    }

    @Test
    void rolesAreManagedAndAuthorised() {
        String token = loginAdmin();
        String name = "role" + System.nanoTime();
        // Adding the same name twice gives 20002 with a role-exists message, and an empty name
        // gives 20003.
        assertEquals("00000", post("/sys/account/role/add", token, "name", name).get("code"));
        Map<String, Object> duplicate = post("/sys/account/role/add", token, "name", name);
        assertEquals("20002", duplicate.get("code"));
        assertEquals("角色已存在", duplicate.get("msg"));
        assertEquals("20003", post("/sys/account/role/add", token, "name", "").get("code"));

        String id = String.valueOf(jdbc.queryForObject("select id from sys_role where name = ?", Long.class, name));
        assertEquals("00000", post("/sys/account/role/modify", token, "id", id, "name", name + "x").get("code"));
        // Authorization replaces the links and does not merge them: after "1,2" and then "2,3",
        // only 2 and 3 remain.
        assertEquals("00000", post("/sys/account/role/authorization", token, "id", id, "resourceIds", "1,2").get("code"));
        assertEquals("00000", post("/sys/account/role/authorization", token, "id", id, "resourceIds", "2,3").get("code"));
        assertEquals(Arrays.asList(2L, 3L), jdbc.queryForList("select resource_id from sys_role_resource where role_id = ? order by resource_id", Long.class, id));
        // a failed authorization rolls back, so the role keeps its links
        assertEquals("90001", post("/sys/account/role/authorization", token, "id", id, "resourceIds", "1,x").get("code"));
        assertEquals(Arrays.asList(2L, 3L), jdbc.queryForList("select resource_id from sys_role_resource where role_id = ? order by resource_id", Long.class, id));
        // An id that matches no role gives 20001 and a role-missing message.
        Map<String, Object> unknown = post("/sys/account/role/authorization", token, "id", "999999999", "resourceIds", "1");
        assertEquals("20001", unknown.get("code"));
        assertEquals("角色不存在", unknown.get("msg"));

        // The renamed role is found by its name. Because the name is unique, the total is exactly
        // 1, and effectName comes back as a display label.
        Map<String, Object> page = post("/sys/account/role/queryByPage", token, "name", name + "x", "page", "1", "rows", "5");
        Map<String, Object> role = (Map<String, Object>) ((List<?>) page.get("data")).get(0);
        assertEquals("有效", role.get("effectName"));
        assertEquals(1, ((Map<String, Object>) page.get("page")).get("total"));

        // Removing the role also deletes its resource links.
        assertEquals("00000", post("/sys/account/role/remove", token, "id", id).get("code"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from sys_role_resource where role_id = ?", Integer.class, id));
    }

    @Test
    void resourcesComeAsATreeWithTheRoleOwnedIds() {
        String token = loginAdmin();
        // Role -1 owns every resource, with ids returned as the strings "1", "2" and "3". The
        // permissions come back as a tree whose first root holds two children in a fixed order.
        Map<String, Object> data = (Map<String, Object>) post("/sys/account/resource/queryAllByRoleId", token, "roleId", "-1").get("data");
        assertEquals(Arrays.asList("1", "2", "3"), data.get("roleOwnedPermissions"));
        Map<String, Object> root = (Map<String, Object>) ((List<?>) data.get("permissions")).get(0);
        assertEquals("系统管理", root.get("name"));
        List<Map<String, Object>> children = (List<Map<String, Object>>) root.get("children");
        assertEquals("角色管理", children.get(0).get("name"));
        assertEquals("日志管理", children.get(1).get("name"));
    }

    @Test
    void requestPageDoesNotOutliveItsRequest() {
        String token = loginAdmin();
        // Each round asks for page 9 of roles with one row per page, then checks that the next
        // calls still return all three owned ids. If the paging from the first call stayed on the
        // server thread, the later query would be cut down to a page. Twenty rounds make it likely
        // that a thread which served a paged call serves a later one.
        for (int i = 0; i < 20; i++) {
            post("/sys/account/role/queryByPage", token, "page", "9", "rows", "1");
            assertEquals("00000", post("/sys/account/resource/queryAllByRoleId", token, "roleId", "-1").get("code"));
            assertEquals(3, ((List<?>) ((Map<String, Object>) post("/sys/account/resource/queryAllByRoleId", token, "roleId", "-1").get("data")).get("roleOwnedPermissions")).size());
        }
    }
}
