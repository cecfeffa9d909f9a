/*
 * Entry point that holds one ApiConfig and drives the two Showdoc uploads. generateResponseCodeDoc
 * renders each configured enum dictionary, and generateAllDoc renders each analysed API method.
 * Each call builds a fresh generator, so the config held here is the only state between them.
 * Either call can run alone or in any order.
 */
package com.dalsavio.common.core.service.showdoc.generator;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.service.showdoc.model.ApiConfig;
import com.dalsavio.common.core.service.showdoc.model.ApiDataDictionary;
import com.dalsavio.common.core.service.showdoc.model.ApiRequestHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Showdoc 文档生成器
 *
 */
public class DocsGenerator {

    private static final Logger logger = LoggerFactory.getLogger(DocsGenerator.class);

    private ApiConfig apiConfig;

    public DocsGenerator(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
    }

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    public void setApiConfig(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
    }

    /**
     * The generator logs and swallows its own failures, so callers never see an exception from
     * this call.
     */
    public void generateResponseCodeDoc() {
        StateCodeGenerator.build().sendResponseCodeDoc(apiConfig);
    }

    public void generateAllDoc() {
        MethodGenerator.build().sendAllDoc(apiConfig);
    }

    /**
     * Sample run: sets credentials and a base package, adds one ResultEnum dictionary read through
     * its code and msg fields, adds a required token header and two source paths, then uploads the
     * dictionary page before the method pages.
     */
    public static void main(String[] args) {

        DocsGenerator docGenerator = new DocsGenerator(ApiConfig.build().setApiKey("YOUR_API_KEY")
                .setApiToken("YOUR_API_TOKEN")
                .setBasePackage("com.dalsavio")
                .setApiDictionaries(ApiDataDictionary.build().setEnumClass(ResultEnum.class).setTitle("状态码定义").setCodeField("code").setDescField("msg"))
                .setApiRequestHeaders(ApiRequestHeader.build().setName("token").setType("string").setDesc("登录用户凭证").setRequired(true))
                .setSourceDirectories("/dalsavio-main/dalsavio-business/src/main/java/com/dalsavio/business/model",
                        "/dalsavio-main/dalsavio-business/src/main/java/com/dalsavio/business/controller/SysLogController.java"
                ));

        docGenerator.generateResponseCodeDoc();
        docGenerator.generateAllDoc();
    }
}
