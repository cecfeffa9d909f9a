package com.dalsavio;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * One running program (BaseStarter on a random port) shared by the HTTP tests, with form posts
 * that carry the login token header.
 */
@SpringBootTest(classes = BaseStarter.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"netty.message.fragment-size=64", "selfservice.ribbon.listOfServers=localhost:${local.server.port}"})
public abstract class ApiTestSupport {

    @Autowired
    protected TestRestTemplate restTemplate;

    protected JdbcTemplate jdbc;

    @Autowired
    void setDataSource(DataSource commonDataSource) {
        jdbc = new JdbcTemplate(commonDataSource);
    }

    /** Posts form fields given as name, value pairs; a null token sends no header. */
    protected Map<String, Object> post(String url, String token, Object... fields) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.add((String) fields[i], fields[i + 1]);
        }
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.add("token", token);
        }
        return restTemplate.postForObject(url, new HttpEntity<>(form, headers), Map.class);
    }

    protected String login(String loginName, String loginPwd) {
        Map<String, Object> result = post("/sys/account/authc/login", null, "loginName", loginName, "loginPwd", loginPwd);
        return (String) result.get("data");
    }

    protected String loginAdmin() {
        return login("admin", "admin");
    }

    /** Inserts a user (password stored as the MD5 hex the realm computes) and returns its login name. */
    protected String insertUser(String roleId, String valid) {
        String loginName = "user" + System.nanoTime();
        jdbc.update("insert into sys_user (login_name, login_pwd, real_name, role_id, valid) values (?, md5('secret'), ?, ?, ?)",
                loginName, loginName, roleId, valid);
        return loginName;
    }
}
