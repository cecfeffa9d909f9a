/*
 * Renders one Showdoc page per API method that MethodAnalyser finds from the config, using the
 * doc.general.vm template, and uploads each page under the method's own catalog and title.
 */
package com.dalsavio.common.core.service.showdoc.generator;

import com.dalsavio.common.core.service.showdoc.analyser.MethodAnalyser;
import com.dalsavio.common.core.service.showdoc.model.ApiConfig;
import com.dalsavio.common.core.service.showdoc.model.ApiMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 方法文档生成器
 *
 */
class MethodGenerator extends BaseGenerator {

    private static final Logger logger = LoggerFactory.getLogger(DocsGenerator.class);

    public MethodGenerator() {
    }

    public static MethodGenerator build() {
        return new MethodGenerator();
    }

    public void sendAllDoc(ApiConfig apiConfig) {
        try {
            // One map is reused for every page. The common headers go in once, and the apiMethod
            // entry is overwritten on each pass. The template sees the map under the key data.
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("apiHeaders", apiConfig.getApiRequestHeaders());
            List<ApiMethod> apiMethods = MethodAnalyser.getApiMethods(apiConfig);
            for (ApiMethod apiMethod : apiMethods) {
                // Empty entries are skipped and send no request.
                if (ObjectUtils.isNotEmpty(apiMethod)) {
                    dataMap.put("apiMethod", apiMethod);
                    String templateString = BaseGenerator.getVelocityEngine().merge("doc.general.vm", "data", dataMap, false);
                    String result = sendContentToShowdoc(apiConfig, apiMethod.getCatalog(), apiMethod.getTitle(), templateString);
                    logger.info("文档生成结果：{}", result);
                }
            }
        } catch (Exception ex) {
            // The try encloses the whole loop, so the first failure stops all remaining uploads
            // and is only logged.
            logger.error("文档生成失败", ex);
        }
    }


}
