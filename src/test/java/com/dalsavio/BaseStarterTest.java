/*
 * Checks that a protected URL posted without a token answers with the not-logged-in result code.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalsavio.common.core.enums.ResultEnum;

import org.junit.jupiter.api.Test;

class BaseStarterTest extends ApiTestSupport {

    @Test
    void protectedUrlWithoutSessionAnswersNotLogin() {
        assertEquals(ResultEnum.AUTH_NOT_LOGIN.getCode(), post("/sys/account/role/queryByPage", null).get("code"));
    }
}
