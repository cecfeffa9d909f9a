/*
 * Runs the showdoc DocsGenerator end to end against ShowdocStub, a local HTTP server that saves
 * each page as a Markdown file below a JUnit temporary folder. The test writes a small annotated
 * controller source under target/ and points the generator at it and at the stub's port. It then
 * reads pages back by catalog and title to check the rendered tables, the request header, required
 * flags and types, and that the undocumented method gets no page. Last, an empty API token must
 * leave the saved response-code page as it was.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.service.showdoc.generator.DocsGenerator;
import com.dalsavio.common.core.service.showdoc.model.ApiConfig;
import com.dalsavio.common.core.service.showdoc.model.ApiDataDictionary;
import com.dalsavio.common.core.service.showdoc.model.ApiRequestHeader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import showdoc.ShowdocStub;

class ShowdocTest {

    private static final String CONTROLLER = "package com.dalsavio.doc;\n\n"
            + "import com.dalsavio.common.core.model.ResultVo;\n"
            + "import org.springframework.web.bind.annotation.RequestMapping;\n"
            + "import org.springframework.web.bind.annotation.RequestMethod;\n\n"
            + "@RequestMapping(\"sys/doc\")\npublic class DocController {\n"
            + "    /**\n     * 查询文档\n     * @showdoc true\n     * @catalog 文档\n"
            + "     * @param name 文档名称 yes\n     * @param size 大小\n     * @return 查询结果\n     */\n"
            + "    @RequestMapping(value = \"query\", method = RequestMethod.POST)\n"
            + "    public ResultVo query(String name, int size) {\n        return null;\n    }\n\n"
            + "    public ResultVo undocumented() {\n        return null;\n    }\n}\n";

    @Test
    void docsAreSentToTheShowdocServer(@TempDir Path pages) throws Exception {
        // The same string goes to setSourceDirectories, so the file must sit at user.dir plus this
        // path. The nanoTime suffix keeps each run's folder fresh.
        String sources = "/target/showdoc" + System.nanoTime();
        File controller = new File(System.getProperty("user.dir") + sources + "/com/dalsavio/doc/DocController.java");
        controller.getParentFile().mkdirs();
        Files.write(controller.toPath(), CONTROLLER.getBytes(StandardCharsets.UTF_8));

        // Port 0 lets the system pick a free port, which getPort reads back for the generator's
        // host setting.
        ShowdocStub stub = new ShowdocStub(0, pages);
        try {
            // The dictionary entry turns ResultEnum's code and msg fields into a table. The header
            // entry adds a required token row to each method page.
            ApiConfig apiConfig = ApiConfig.build().setApiKey("key").setApiToken("token").setBasePackage("com.dalsavio.doc")
                    .setShowdocHost("127.0.0.1:" + stub.getPort())
                    .setApiDictionaries(ApiDataDictionary.build().setEnumClass(ResultEnum.class).setTitle("状态码定义").setCodeField("code").setDescField("msg"))
                    .setApiRequestHeaders(ApiRequestHeader.build().setName("token").setType("string").setDesc("登录用户凭证").setRequired(true))
                    .setSourceDirectories(sources);
            DocsGenerator docsGenerator = new DocsGenerator(apiConfig);
            // Response codes are saved in the 数据字典 catalog under the dictionary's title. Method
            // pages go into the @catalog catalog, titled by the Javadoc's first line.
            docsGenerator.generateResponseCodeDoc();
            docsGenerator.generateAllDoc();

            String codes = stub.page("数据字典", "状态码定义");
            assertTrue(codes.contains("|SYS_SUCCESS|00000|string|操作成功|"), codes);
            String method = stub.page("文档", "查询文档");
            assertTrue(method.contains("`sys/doc/query`"), method);
            assertTrue(method.contains("- POST"), method);
            assertTrue(method.contains("|token|是|string|登录用户凭证|"), method);
            assertTrue(method.contains("|name|是|string|文档名称|"), method);
            // size carries no yes flag, so it is marked not required, and Java int is shown as
            // int32.
            assertTrue(method.contains("|size|否|int32|大小|"), method);
            assertTrue(method.contains("\"code\": null"), method);
            // A single file in the 文档 catalog shows that the undocumented method was skipped.
            assertEquals(1, new File(pages.toFile(), "文档").list().length);

            // The stub refuses a blank token. Getting back the same content as before shows the
            // refused upload left the saved page untouched.
            apiConfig.setApiToken("");
            docsGenerator.generateResponseCodeDoc();
            assertEquals(codes, stub.page("数据字典", "状态码定义"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            stub.stop();
        }
    }
}
