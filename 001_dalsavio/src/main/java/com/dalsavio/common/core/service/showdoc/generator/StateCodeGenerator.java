/*
 * Uploads one data-dictionary page per configured enum dictionary. Each page is rendered with
 * doc.response.code.vm and filed under the fixed catalog 数据字典 with the dictionary's title.
 */
package com.dalsavio.common.core.service.showdoc.generator;

import com.dalsavio.common.core.service.showdoc.model.ApiConfig;
import com.dalsavio.common.core.service.showdoc.model.ApiDataDictionary;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 状态码文档生成器
 *
 */
class StateCodeGenerator extends BaseGenerator {

    private static final Logger logger = LoggerFactory.getLogger(StateCodeGenerator.class);

    public StateCodeGenerator() {
    }

    public static StateCodeGenerator build() {
        return new StateCodeGenerator();
    }

    public void sendResponseCodeDoc(ApiConfig apiConfig) {
        try {
            // A null or empty dictionary list means no request is sent.
            if (CollectionUtils.isNotEmpty(apiConfig.getApiDictionaries())) {
                for (ApiDataDictionary apiDataDictionary : apiConfig.getApiDictionaries()) {
                    String templateString = BaseGenerator.getVelocityEngine().merge("doc.response.code.vm", "dictionaries", apiDataDictionary.getEnumDictionary(), false);
                    String result = sendContentToShowdoc(apiConfig, "数据字典", apiDataDictionary.getTitle(), templateString);
                    logger.info("文档生成结果：{}", result);
                }

            }
        } catch (Exception ex) {
            // The catch covers the whole loop, so one failing dictionary skips the rest, and
            // nothing reaches the caller.
            logger.error("文档生成失败", ex);
        }
    }

}
