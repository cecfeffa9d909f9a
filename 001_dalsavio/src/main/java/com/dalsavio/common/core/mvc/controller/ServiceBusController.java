/*
 * Exposes a single GET/POST endpoint at api/servicebus. It flattens the request parameters, hands
 * them to ServiceBusBaseService.callService together with the request and response, logs the
 * parameters and the result as JSON, and turns any exception into a failure result.
 */
package com.dalsavio.common.core.mvc.controller;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoFailure;
import com.dalsavio.common.core.service.esb.impl.ServiceBusBaseService;
import com.dalsavio.common.util.StringUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api")
public class ServiceBusController extends BaseController {

    @Autowired
    private ServiceBusBaseService serviceBusBaseService;

    private static final Logger logger = LoggerFactory.getLogger(ServiceBusController.class);

    @ResponseBody
    @RequestMapping(value="servicebus", method={RequestMethod.POST, RequestMethod.GET})
    public ResultVo serviceBus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ResultVo resultVo = null;

        // Because this catch takes every Exception, failures from callService never reach
        // ApplicationExceptionHandler. The client instead gets a ResultVoFailure carrying the
        // SYS_EXCEPTION message, and the stack trace is logged.
        try {
            // 业务开始
            // 处理请求参数
            Map<String, String> requestParameterMap = convertParameterMap(request, response);
            logger.info("请求参数: {}", StringUtils.toJson(requestParameterMap));

            // 调用服务处理业务
            resultVo = serviceBusBaseService.callService(requestParameterMap, request, response);
            String returnParam = StringUtils.toJson(resultVo);
            // The limit applies only to the log line; the ResultVo sent back is left as it is. For
            // example, a 30000-character JSON result is logged as "<too many data> " followed by
            // StringUtils.abbreviate(json, 1000), while a 24999-character result is logged in
            // full.
            if (returnParam.length() >= 25000) {
                returnParam = "<too many data> " + StringUtils.abbreviate(returnParam, 1000);
            }
            logger.info("返回参数: {}", returnParam);
            // 业务结束
        } catch(Exception ex) {
            logger.error(ResultEnum.SYS_EXCEPTION.getMsg(), ex);
            resultVo = new ResultVoFailure(ResultEnum.SYS_EXCEPTION.getMsg());
        }

        return resultVo;
    }

}
