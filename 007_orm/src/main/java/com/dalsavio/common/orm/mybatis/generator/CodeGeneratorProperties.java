/*
 * Holds the settings CodeGenerator reads: JDBC connection values, the output source folder, the
 * base package, super classes and inherited columns for generated code, and one flag per kind of
 * generated file. Every field starts with a default, so a plain new CodeGeneratorProperties()
 * already gives a full configuration. CodeGenerator reads the values only through the getters.
 */
package com.dalsavio.common.orm.mybatis.generator;

import org.apache.commons.io.FilenameUtils;

/**
 * 代码生成控制器的配置
 */
public class CodeGeneratorProperties {
    /**
     * jdbc 连接url
     */
    private String jdbcUrl = "jdbc:mysql://127.0.0.1:3306/dalsavio?allowMultiQueries=true&useUnicode=true&characterEncoding=UTF-8";

    /**
     * jdbc 驱动
     */
    private String jdbcDriverName = "com.mysql.jdbc.Driver";

    /**
     * jdbc 用户
     */
    private String jdbcUserName = "root";

    /**
     * jdbc 密码
     */
    private String jdbcPassword = "root";

    /**
     * 代码保存的java目录
     */
    private String projectPath = "E:/work/workspace/IntelliJ IDEA/dalsavio/dalsavio-main/dalsavio-business/src/main/java/";

    /**
     * 业务代码package起始位置
     * 包名就是在此基础上 加 业务包名 com.example.project.demo
     */
    private String projectBasePackage = "com.dalsavio.business";

    /**
     * 实体类 继承的父类中的字段
     */
    private String[] superEntityColumns = {"id", "createtime", "updatetime", "effect"};

    /**
     * 实体类 继承的父类
     */
    private String superEntityClass = "com.dalsavio.common.orm.model.CommonEntity";

    /**
     * 控制器 继承的父类
     */
    private String superControllerClass = "com.dalsavio.common.core.mvc.controller.BaseController";

    /**
     * Service 实现的父类
     */
    private String superServiceImplClass = "com.dalsavio.common.orm.service.BaseService";

    /**
     * 是否要生成mapper Java接口代码
     */
    private boolean needMapperJava = true;

    /**
     * 是否要生成mapper xml 代码
     */
    private boolean needMapperXml = true;

    /**
     * 是否要生成serivce 接口
     */
    private boolean neetServiceInterface = true;

    /**
     * 是否要生成service实现类
     */
    private boolean neetServiceImplements = true;

    /**
     * 是否要生成Controller
     */
    private boolean needController = true;

    /**
     * 是否要生成entity实体
     */
    private boolean needEntity = true;


    public boolean isNeedMapperJava() {
        return needMapperJava;
    }

    public void setNeedMapperJava(boolean needMapperJava) {
        this.needMapperJava = needMapperJava;
    }

    public boolean isNeedMapperXml() {
        return needMapperXml;
    }

    public void setNeedMapperXml(boolean needMapperXml) {
        this.needMapperXml = needMapperXml;
    }

    /**
     * Controls the service interface output, whose name comes from the I%sService pattern.
     */
    public boolean isNeetServiceInterface() {
        return neetServiceInterface;
    }

    public void setNeetServiceInterface(boolean neetServiceInterface) {
        this.neetServiceInterface = neetServiceInterface;
    }

    /**
     * Controls the service implementation output, named after the entity with Service appended.
     */
    public boolean isNeetServiceImplements() {
        return neetServiceImplements;
    }

    public void setNeetServiceImplements(boolean neetServiceImplements) {
        this.neetServiceImplements = neetServiceImplements;
    }

    public boolean isNeedController() {
        return needController;
    }

    public void setNeedController(boolean needController) {
        this.needController = needController;
    }

    /**
     * Gates both the entity file and its value object file in CodeGenerator.
     */
    public boolean isNeedEntity() {
        return needEntity;
    }

    public void setNeedEntity(boolean needEntity) {
        this.needEntity = needEntity;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getJdbcDriverName() {
        return jdbcDriverName;
    }

    public void setJdbcDriverName(String jdbcDriverName) {
        this.jdbcDriverName = jdbcDriverName;
    }

    public String getJdbcUserName() {
        return jdbcUserName;
    }

    public void setJdbcUserName(String jdbcUserName) {
        this.jdbcUserName = jdbcUserName;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    /**
     * Returns the default absolute path unchanged until setProjectPath is called.
     */
    public String getProjectPath() {
        return projectPath;
    }

    public void setProjectPath(String projectPath) {
        // Unlike the default, a set value is taken as relative to the working directory. user.dir
        // is joined with no separator added, and backslashes become slashes: with user.dir C:\app
        // and /src/main/java/, the result is C:/app/src/main/java/. The value must therefore start
        // with a slash and, for CodeGenerator's path joins, end with one.
        this.projectPath = FilenameUtils.separatorsToUnix(System.getProperty("user.dir").concat(projectPath));
    }



    /**
     * Generated packages are appended to this base, e.g. com.dalsavio.business.controller.
     */
    public String getProjectBasePackage() {
        return projectBasePackage;
    }
    public void setProjectBasePackage(String projectBasePackage) {
        this.projectBasePackage = projectBasePackage;
    }

    /**
     * Returns the array held here, not a copy, so changes made by the caller show up in later
     * reads.
     */
    public String[] getSuperEntityColumns() {
        return superEntityColumns;
    }

    public void setSuperEntityColumns(String[] superEntityColumns) {
        this.superEntityColumns = superEntityColumns;
    }

    public String getSuperEntityClass() {
        return superEntityClass;
    }

    public void setSuperEntityClass(String superEntityClass) {
        this.superEntityClass = superEntityClass;
    }

    public String getSuperControllerClass() {
        return superControllerClass;
    }

    public void setSuperControllerClass(String superControllerClass) {
        this.superControllerClass = superControllerClass;
    }

    public String getSuperServiceImplClass() {
        return superServiceImplClass;
    }

    public void setSuperServiceImplClass(String superServiceImplClass) {
        this.superServiceImplClass = superServiceImplClass;
    }
}
