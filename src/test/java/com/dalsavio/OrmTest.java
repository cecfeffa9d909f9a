/*
 * Checks the persistence layer against the MySQL database behind ApiTestSupport: data source
 * wiring, transactions chosen by method name, ManualTransaction commit, rollback and savepoints,
 * and the code generator. Row effects are read through the inherited jdbc template in roles(),
 * which counts sys_role rows by name. Role names carry a nanoTime suffix, so each check sees only
 * the rows its own test wrote. The generator tests feed the table name through a replaced
 * System.in and write into a fresh folder under target/ on each call.
 */
package com.dalsavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.core.exceptions.MybatisPlusException;
import com.dalsavio.common.account.model.po.SysRole;
import com.dalsavio.common.account.service.SysRoleService;
import com.dalsavio.common.orm.datasource.transaction.ManualTransaction;
import com.dalsavio.common.orm.mybatis.generator.CodeGenerator;
import com.dalsavio.common.orm.mybatis.generator.CodeGeneratorProperties;
import com.dalsavio.service.TransactionProbeService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;
import javax.tools.ToolProvider;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class OrmTest extends ApiTestSupport {

    @Autowired
    private TransactionProbeService transactionProbeService;

    @Autowired
    private SysRoleService sysRoleService;

    private int roles(String name) {
        return jdbc.queryForObject("select count(*) from sys_role where name = ?", Integer.class, name);
    }

    private String saveRole() {
        SysRole sysRole = new SysRole();
        sysRole.setName("tx" + System.nanoTime());
        sysRoleService.save(sysRole);
        return sysRole.getName();
    }

    @Test
    void aloneDataSourceServesThePrimaryPool(@Autowired @Qualifier("dataSourcePrimary") DataSource primary, @Autowired DataSource common) {
        // The unqualified DataSource bean is the very same object as the primary one, so only one
        // pool serves both.
        assertSame(primary, common);
        assertTrue(((BasicDataSource) primary).getUrl().startsWith("jdbc:mysql://127.0.0.1:3306/dalsavio?"));
    }

    @Test
    void globalTransactionsFollowMethodPrefixes() {
        String name = "tx" + System.nanoTime();
        // addThenFail saves a role and then throws. A count of 0 shows the pointcut wrapped the
        // method in a transaction and rolled the insert back.
        assertThrows(IllegalStateException.class, () -> transactionProbeService.addThenFail(name));
        assertEquals(0, roles(name));
        // A query-prefixed method runs in a read-only transaction, while a run-prefixed one gets
        // no actual transaction, so the name prefix decides.
        assertTrue(transactionProbeService.queryInReadOnlyTransaction());
        assertFalse(transactionProbeService.runInTransaction());
    }

    @Test
    void manualTransactionCommitsRollsBackAndKeepsSavepoints() {
        // The saves made after construction are covered by this transaction, as the rollback cases
        // below show.
        ManualTransaction transaction = new ManualTransaction();
        String kept = saveRole();
        // The savepoint splits the two saves. Rolling back to it undoes only the second, and
        // releasing it before commit still lets the first be committed.
        Object savepoint = transaction.createSavepoint();
        String undone = saveRole();
        transaction.rollbackToSavepoint(savepoint);
        transaction.releaseSavepoint(savepoint);
        transaction.commit();
        assertEquals(1, roles(kept));
        assertEquals(0, roles(undone));

        transaction = new ManualTransaction();
        String rolledBack = saveRole();
        // A plain rollback discards every save since the transaction was constructed.
        transaction.rollback();
        assertEquals(0, roles(rolledBack));

        transaction = new ManualTransaction();
        String rollbackOnly = saveRole();
        // Once marked rollback-only, the later commit rolls back instead, so the row is gone.
        transaction.setRollbackOnly();
        transaction.commit();
        assertEquals(0, roles(rollbackOnly));
    }

    /** Generates below target/, since setProjectPath resolves its argument against user.dir. */
    private Path generate(String console) {
        // The leading slash matters because user.dir is prefixed as plain text, both here and in
        // the returned path.
        String projectPath = "/target/codegen" + System.nanoTime() + "/";
        CodeGeneratorProperties properties = new CodeGeneratorProperties();
        properties.setJdbcDriverName("com.mysql.cj.jdbc.Driver");
        properties.setJdbcPassword("");
        properties.setProjectPath(projectPath);
        properties.setProjectBasePackage("com.dalsavio.generated");
        // The generator reads the table name from standard input, so the given text replaces
        // System.in. The finally block puts the real stream back even when generation throws, as
        // it does in the empty-name test.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(console.getBytes(StandardCharsets.UTF_8)));
        try {
            new CodeGenerator(properties).generate();
        } finally {
            System.setIn(in);
        }
        return new File(System.getProperty("user.dir") + projectPath).toPath();
    }

    @Test
    void codeGeneratorWritesCompilableSources() throws Exception {
        // The table has createtime and updatetime columns, and the entity is expected to extend
        // CommonEntity without declaring createtime itself.
        jdbc.execute("create table if not exists gen_probe (id bigint auto_increment primary key, title varchar(64) comment '标题',"
                + " createtime datetime, updatetime datetime, effect varchar(1)) comment '生成测试'");
        Path dir = generate("gen_probe");

        String base = dir + "/com/dalsavio/generated/";
        String entity = new String(Files.readAllBytes(new File(base + "model/po/GenProbe.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(entity.contains("class GenProbe extends CommonEntity"));
        assertFalse(entity.contains("createtime"));
        assertTrue(new File(base + "mapper/xml/GenProbeMapper.xml").isFile());
        String vo = new String(Files.readAllBytes(new File(base + "model/vo/GenProbeVo.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(vo.contains("package com.dalsavio.generated.model.vo;"));
        assertTrue(vo.contains("class GenProbeVo extends GenProbe"));

        List<String> sources;
        try (Stream<Path> files = Files.walk(dir)) {
            sources = files.map(Path::toString).filter(e -> e.endsWith(".java")).collect(Collectors.toList());
        }
        // Six Java sources are expected for one table. javac options are then put in front of
        // them: -d to a classes folder inside the output, and -cp with the test JVM's class path
        // so the generated code can see the framework classes.
        assertEquals(6, sources.size());
        sources.add(0, "-d");
        sources.add(1, dir.resolve("classes").toString());
        sources.add(2, "-cp");
        sources.add(3, System.getProperty("java.class.path"));
        // A result of 0 means javac compiled every generated file. Null streams make it use the
        // default standard streams, so diagnostics go to System.err.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, sources.toArray(new String[0])));
    }

    @Test
    void codeGeneratorWithoutTableNameFails() {
        // Empty input means there is no table name, and the generator throws with its prompt
        // message.
        MybatisPlusException exception = assertThrows(MybatisPlusException.class, () -> generate(""));
        assertTrue(exception.getMessage().startsWith("请输入正确的表名"));
    }
}
