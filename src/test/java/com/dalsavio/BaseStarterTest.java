package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalsavio.common.core.enums.ResultEnum;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(classes = BaseStarter.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BaseStarterTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void protectedUrlWithoutSessionAnswersNotLogin() {
        Map<?, ?> result = restTemplate.postForObject("/sys/account/role/queryByPage", null, Map.class);
        assertEquals(ResultEnum.AUTH_NOT_LOGIN.getCode(), result.get("code"));
    }
}
