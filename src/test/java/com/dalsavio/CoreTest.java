/*
 * Tests the core web layer over HTTP and, for the XSS filter, also by calling it directly. It
 * covers the service bus, which calls a bean method named by the sid query parameter, along with
 * CORS headers, JSON conversion in StringUtils, the result codes that exceptions map to, and HTML
 * escaping of request parameters.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsavio.common.core.mvc.filter.xss.XssFilter;
import com.dalsavio.common.core.service.esb.cache.LocalServiceCache;
import com.dalsavio.common.util.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class CoreTest extends ApiTestSupport {

    /**
     * Posts a JSON body with the token to /api/servicebus. The query string carries sid as
     * bean:method followed by the method's arguments.
     */
    private Map<String, Object> serviceBus(String token, String query, String jsonBody) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        headers.setContentType(MediaType.APPLICATION_JSON);
        return restTemplate.postForObject("/api/servicebus?" + query, new HttpEntity<>(jsonBody, headers), Map.class);
    }

    @Test
    void serviceBusCallsTheBeanMethod() {
        String token = loginAdmin();
        // Arguments of several kinds (a whole number, a decimal, a letter) travel as text, and the
        // call answers with the success message.
        Map<String, Object> test = serviceBus(token, "sid=sysUserService:test&name=3&sex=1.5&age=2&flag=y", "{\"a\":1}");
        assertEquals("成功", test.get("msg"));

        Map<String, Object> page = serviceBus(token, "sid=sysLogService:selectByPage&page=1&rows=2", "");
        assertEquals(2, ((List<?>) page.get("data")).size());
        assertEquals(2, ((Map<String, Object>) page.get("page")).get("rows"));
        // After the first selectByPage call, its parameter details sit in LocalServiceCache under
        // the bean name, and a second call for another page still succeeds.
        assertTrue(LocalServiceCache.getServiceCacheMap().get("sysLogService").getParameterAndType().containsKey("selectByPage"));
        assertEquals("00000", serviceBus(token, "sid=sysLogService:selectByPage&page=2&rows=2", "").get("code"));
    }

    @Test
    void crossOriginAnswersCarryNoCredentials() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", loginAdmin());
        headers.setOrigin("http://other.example");
        HttpHeaders answer = restTemplate.exchange("/sys/account/role/queryByPage", HttpMethod.POST, new HttpEntity<>(headers), Map.class).getHeaders();
        // A foreign Origin gets "*" as the allowed origin and no allowed credentials; under the
        // CORS rules, browsers refuse a wildcard origin combined with credentials.
        assertEquals("*", answer.getAccessControlAllowOrigin());
        assertFalse(answer.getAccessControlAllowCredentials());
    }

    @Test
    void serviceBusFailuresAnswerJson() {
        String token = loginAdmin();
        // A sid without a method, an unknown bean and an unknown method all answer JSON with
        // 90001.
        for (String sid : Arrays.asList("sysLogService", "noSuchService:test", "sysLogService:noSuchMethod")) {
            assertEquals("90001", serviceBus(token, "sid=" + sid, "").get("code"));
        }
    }

    @Test
    void jsonReadsWholeNumbersAsWholeAndWritesNulls() {
        // Whole numbers parse as Long, also inside lists, and decimals parse as Double. Writing
        // keeps null values and, as the expected text requires, the key order.
        Map<String, Object> map = (Map<String, Object>) StringUtils.fromJson("{\"n\":1,\"d\":1.5,\"l\":[2,true]}", Map.class);
        assertEquals(1L, map.get("n"));
        assertEquals(1.5, map.get("d"));
        assertEquals(Arrays.asList(2L, true), map.get("l"));
        map.put("x", null);
        assertEquals("{\"n\":1,\"d\":1.5,\"l\":[2,true],\"x\":null}", StringUtils.toJson(map));
    }

    @Test
    void exceptionsAnswerTheirCodes() {
        String token = loginAdmin();
        // An empty tags parameter raises an application exception answered with 90001 and its own
        // message. A non-numeric page answers the generic failure message.
        Map<String, Object> applicationException = post("/sys/redis/lock/test?tags=", token);
        assertEquals("90001", applicationException.get("code"));
        assertEquals("锁标记不能为空", applicationException.get("msg"));
        assertEquals("操作失败", post("/sys/account/log/queryByPage?page=abc", token).get("msg"));

        // An 11 MiB file is refused with 30004. getFilename is overridden so that the form part is
        // sent as a file, which a ByteArrayResource without a name would not be.
        ByteArrayResource tooLarge = new ByteArrayResource(new byte[11 * 1024 * 1024]) {
            @Override
            public String getFilename() {
                return "large.bin";
            }
        };
        assertEquals("30004", post("/sys/storage/save", token, "files", tooLarge).get("code"));
    }

    @Test
    void xssFilterEscapesParametersOutsideTheExcludes() throws Exception {
        String token = loginAdmin();
        String name = "<script>alert(" + System.nanoTime() + ")</script>";
        // A role name containing a script tag is stored with < and > as entities, so the name was
        // escaped before the controller saved it.
        assertEquals("00000", post("/sys/account/role/add", token, "name", name).get("code"));
        assertEquals(1, (int) jdbc.queryForObject("select count(*) from sys_role where name = ?", Integer.class,
                name.replace("<", "&lt;").replace(">", "&gt;")));

        // /sys/mail/send is excluded from escaping, so the chain receives the very same request
        // object.
        MockHttpServletRequest mailRequest = new MockHttpServletRequest("POST", "/sys/mail/send");
        mailRequest.setServletPath("/sys/mail/send");
        mailRequest.setParameter("content", "<b>hi</b>");
        MockFilterChain chain = new MockFilterChain();
        new XssFilter().doFilter(mailRequest, new MockHttpServletResponse(), chain);
        assertSame(mailRequest, chain.getRequest());

        // With another servlet path, the chain receives a wrapper that escapes the parameter both
        // through getParameter and through getParameterMap.
        mailRequest.setServletPath("/sys/role/add");
        chain = new MockFilterChain();
        new XssFilter().doFilter(mailRequest, new MockHttpServletResponse(), chain);
        ServletRequest wrapped = chain.getRequest();
        assertNotSame(mailRequest, wrapped);
        assertEquals("&lt;b&gt;hi&lt;/b&gt;", wrapped.getParameter("content"));
        assertEquals("&lt;b&gt;hi&lt;/b&gt;", wrapped.getParameterMap().get("content")[0]);
    }
}
