package com.dalsavio.common.account.event;

import com.dalsavio.common.core.model.ResultVo;

import java.util.Map;

/**
 * 登录前置处理链<br/>
 * 用于登录前调用，以处理相关业务逻辑
 * 执行的过程是工作链的模式<br/>
 * 如果前面的处理链返回的ResultEnum.success()，那么将继续执行处理链，直到最后，如果途中，返回了非SUCCESS，那么就中断，返回该结果
 *
 */
public interface ILoginProcessingChain {
    /**
     * 执行前置登录判断
     *
     * @param parameterMap 请求参数集合
     * @return 是否继续下一链
     */
    ResultVo loginPreprocessing(Map<String, String> parameterMap);
}
