/*
 * Posts one rendered page to a Showdoc server and holds the single Velocity engine that the
 * generator subclasses use to render templates. Subclasses render content, then call
 * sendContentToShowdoc with a catalog and a title.
 */
package com.dalsavio.common.core.service.showdoc.generator;

import com.dalsavio.common.core.service.showdoc.model.ApiConfig;
import com.dalsavio.common.core.service.showdoc.util.HttpUtils;
import com.dalsavio.common.core.service.showdoc.util.VelocityEngine;
import com.dalsavio.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

class BaseGenerator {

    private String showdocUrl = "https://www.showdoc.cc/server/api/item/updateByApi";
    private static String TEMPLATE_PATH = "com/dalsavio/common/core/service/showdoc/generator/templates/";
    /**
     * Static, so every generator instance shares one engine rooted at the template classpath
     * folder.
     */
    private static VelocityEngine velocityEngine = new VelocityEngine(TEMPLATE_PATH);

    public static VelocityEngine getVelocityEngine(){
        return velocityEngine;
    }

    public String sendContentToShowdoc(ApiConfig apiConfig, String catalog, String title, String content) {
        // An empty host or the public Showdoc host keeps the default endpoint. Any other host
        // switches this instance's URL to that server's updateByApi path over plain HTTP. The
        // switch persists for later calls on the same instance.
        if (StringUtils.isNotEmpty(apiConfig.getShowdocHost()) && !apiConfig.getShowdocHost().equalsIgnoreCase("www.showdoc.cc")) {
            showdocUrl = "http://" + apiConfig.getShowdocHost() + "/server/index.php?s=/api/item/updateByApi";
        }
        Map<String, String> param = new HashMap<>();
        param.put("api_key", apiConfig.getApiKey());
        param.put("api_token", apiConfig.getApiToken());
        param.put("cat_name", catalog);
        param.put("page_title", title);
        param.put("page_content", content);
        param.put("s_number", "99");
        return HttpUtils.postForEntity(showdocUrl, param);
    }
}
