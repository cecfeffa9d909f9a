/*
 * Generates MyBatis-Plus source files for chosen MySQL tables: generate() builds each generator
 * config from a CodeGeneratorProperties object and runs AutoGenerator once. The tables are read
 * from the console while the strategy config is built, so generate() waits for input and fails on
 * an empty answer. The built-in templates are switched off. Each wanted file is produced instead
 * by a FileOutConfig whose output path is built from the project path, the base package and a
 * sub-package held in the shared PackageConfig. Flags in the properties decide which of entity
 * plus value object, controller, mapper XML, mapper interface, service interface and service
 * implementation are written.
 */
package com.dalsavio.common.orm.mybatis.generator;

import com.dalsavio.common.util.network.NetEnvUtils;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.exceptions.MybatisPlusException;
import com.baomidou.mybatisplus.generator.AutoGenerator;
import com.baomidou.mybatisplus.generator.InjectionConfig;
import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.FileOutConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.StrategyConfig;
import com.baomidou.mybatisplus.generator.config.TemplateConfig;
import com.baomidou.mybatisplus.generator.config.po.TableInfo;
import com.baomidou.mybatisplus.generator.config.querys.MySqlQuery;
import com.baomidou.mybatisplus.generator.config.rules.DateType;
import com.baomidou.mybatisplus.generator.config.rules.NamingStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

/**
 * mybatisplus 代码生成控制器
 *
 */
public class CodeGenerator {

    /**
     * Read both while the configs are built and later inside the output-path callbacks, as
     * AutoGenerator writes each file.
     */
    private CodeGeneratorProperties config;

    /**
     * 代码生成器构造方法
     */
    public CodeGenerator() {
        // Uses the defaults of CodeGeneratorProperties.
        this(new CodeGeneratorProperties());
    }

    /**
     * 代码生成器构造方法
     *
     * @param config 代码生成的配置
     */
    public CodeGenerator(CodeGeneratorProperties config) {
        this.config = config;
    }

    /**
     * 生成代码
     */
    public void generate() {
        // Passed to the package, injection and strategy builders; it stays empty in this method.
        String moduleName = "";
        AutoGenerator autoGenerator = new AutoGenerator();
        autoGenerator.setGlobalConfig(buildGlobalConfig());
        autoGenerator.setDataSource(buildDataSourceConfig());
        // The package config is built before the injection config because the output-path
        // callbacks read its sub-package names.
        PackageConfig packageConfig = buildPackageConfig(moduleName);
        autoGenerator.setPackageInfo(packageConfig);
        autoGenerator.setCfg(buildInjectionConfig(moduleName, packageConfig));
        autoGenerator.setTemplate(buildTemplateConfig());
        // Building the strategy prompts on the console for table names, so input is read here,
        // before execute() reads the database and writes files.
        autoGenerator.setStrategy(buildStrategyConfig(moduleName));
        autoGenerator.execute();
    }

    /**
     * 读取控制台内容
     */
    private String scanner(String tip) {
        // Reads one whitespace-separated token from standard input, so table names must be typed
        // without spaces; a missing or empty token ends in MybatisPlusException.
        Scanner scanner = new Scanner(System.in);
        StringBuilder help = new StringBuilder();
        help.append("请输入" + tip + "：");
        System.out.print(help.toString());
        if (scanner.hasNext()) {
            String ipt = scanner.next();
            if (StringUtils.isNotEmpty(ipt)) {
                return ipt;
            }
        }
        throw new MybatisPlusException("请输入正确的" + tip + "！");
    }

    private GlobalConfig buildGlobalConfig() {
        GlobalConfig globalConfig = new GlobalConfig();
        globalConfig.setOutputDir(config.getProjectPath());
        // The author text is the OS user name, a comma, "IP" and the local IP address from
        // NetEnvUtils.
        globalConfig.setAuthor(System.getProperty("user.name")+"，IP"+ NetEnvUtils.getLocalIpAddress());
        // In these patterns %s is the entity name, so table user_info gives UserInfoMapper,
        // IUserInfoService, UserInfoService and UserInfoController.
        globalConfig.setMapperName("%sMapper");
        globalConfig.setXmlName("%sMapper");
        globalConfig.setServiceName("I%sService");
        globalConfig.setServiceImplName("%sService");
        globalConfig.setControllerName("%sController");
        // The output folder is not opened after the run, existing files are overwritten, the
        // mapper XML gets a base result map and column list, and date columns map to
        // java.util.Date.
        globalConfig.setOpen(false);
        globalConfig.setBaseResultMap(true);
        globalConfig.setBaseColumnList(true);
        globalConfig.setFileOverride(true);
        globalConfig.setDateType(DateType.ONLY_DATE);
        return globalConfig;
    }

    private DataSourceConfig buildDataSourceConfig() {
        DataSourceConfig dataSourceConfig = new DataSourceConfig();
        dataSourceConfig.setDbType(DbType.MYSQL);
        dataSourceConfig.setUrl(config.getJdbcUrl());
        dataSourceConfig.setDriverName(config.getJdbcDriverName());
        dataSourceConfig.setUsername(config.getJdbcUserName());
        dataSourceConfig.setPassword(config.getJdbcPassword());
        dataSourceConfig.setDbQuery(new MySqlQuery() {
            @Override
            public String[] fieldCustom() {
                return new String[]{"NULL"};
            }
        });
        return dataSourceConfig;
    }

    private PackageConfig buildPackageConfig(String moduleName) {
        PackageConfig packageConfig = new PackageConfig();
        packageConfig.setParent(config.getProjectBasePackage());
        // Sub-packages are joined to the base package. With the default base, entities go to
        // com.dalsavio.business.model.po, and both the service interface and its implementation go
        // to com.dalsavio.business.service.local.
        packageConfig.setValueObject("model.vo");
        packageConfig.setEntity("model.po");
        packageConfig.setController("controller");
        packageConfig.setMapper("mapper");
        packageConfig.setService("service.local");
        packageConfig.setServiceImpl("service.local");
        return packageConfig;
    }

    private InjectionConfig buildInjectionConfig(String moduleName, PackageConfig packageConfig) {
        // initMap adds no custom values for the templates.
        InjectionConfig injectionConfig = new InjectionConfig() {
            @Override
            public void initMap() {

            }
        };
        // Classpath locations of the templates read by each FileOutConfig below.
        String xmlTemplatePath = "/templates/mapper.xml.vm";
        String mapperTemplatePath = "/templates/mapper.java.vm";
        String controllerTemplatePath = "/templates/controller.java.vm";
        String entityTemplatePath = "/templates/entity.java.vm";
        String valueObjectTemplatePath = "/templates/valueObject.java.vm";
        String serviceTemplatePath = "/templates/service.java.vm";
        String serviceImplTemplatePath = "/templates/serviceImpl.java.vm";

        // Each output path is projectPath plus the package with dots turned into slashes. For
        // example, base com.dalsavio.business with model.po and entity UserInfo gives
        // com/dalsavio/business/model/po/UserInfo.java, so projectPath must end with a slash.
        List<FileOutConfig> fileOutConfigList = new ArrayList<>();
        if (config.isNeedEntity()) {
            fileOutConfigList.add(new FileOutConfig(entityTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    String packagePath = (config.getProjectBasePackage() + "." + packageConfig.getEntity()).replaceAll("[.]", "/") + "/";
                    packagePath = config.getProjectPath() + packagePath + tableInfo.getEntityName() + ".java";
                    System.out.println("文件已生成至：" + packagePath);
                    return packagePath;
                }
            });
        }

        // The value object is gated by the entity flag as well, so it is written only together
        // with the entity, as UserInfoVo.java under model/vo for entity UserInfo.
        if (config.isNeedEntity()) {
            fileOutConfigList.add(new FileOutConfig(valueObjectTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    String packagePath = (config.getProjectBasePackage() + "." + packageConfig.getValueObject()).replaceAll("[.]", "/") + "/";
                    packagePath = config.getProjectPath() + packagePath + tableInfo.getEntityName() + "Vo" + ".java";
                    return packagePath;
                }
            });
        }

        if (config.isNeedController()) {
            fileOutConfigList.add(new FileOutConfig(controllerTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    String packagePath = (config.getProjectBasePackage() + "." + packageConfig.getController()).replaceAll("[.]", "/") + "/";
                    packagePath = config.getProjectPath() + packagePath + tableInfo.getEntityName() + "Controller" + ".java";
                    System.out.println("文件已生成至：" + packagePath);
                    return packagePath;
                }
            });
        }

        if (config.isNeedMapperXml()) {
            fileOutConfigList.add(new FileOutConfig(xmlTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    // The mapper XML goes into an xml subfolder of the mapper package, for example
                    // com/dalsavio/business/mapper/xml/UserInfoMapper.xml.
                    String packagePath = (config.getProjectBasePackage() + "." + packageConfig.getMapper()).replaceAll("[.]", "/") + "/xml/";
                    packagePath = config.getProjectPath() + packagePath + tableInfo.getEntityName() + "Mapper" + ".xml";
                    System.out.println("文件已生成至：" + packagePath);
                    return packagePath;
                }
            });
        }

        if (config.isNeedMapperJava()) {
            fileOutConfigList.add(new FileOutConfig(mapperTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    String packagePath = (config.getProjectBasePackage() + "." + packageConfig.getMapper()).replaceAll("[.]", "/") + "/";
                    packagePath = config.getProjectPath() + packagePath + tableInfo.getEntityName() + "Mapper" + ".java";
                    System.out.println("文件已生成至：" + packagePath);
                    return packagePath;
                }
            });
        }

        if (config.isNeetServiceInterface()) {
            fileOutConfigList.add(new FileOutConfig(serviceTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    String packagePath = (config.getProjectBasePackage() + "." + packageConfig.getService()).replaceAll("[.]", "/") + "/";
                    // Uses the service name from the I%sService pattern, so UserInfo gives
                    // IUserInfoService.java. The implementation below appends Service to the
                    // entity name and gives UserInfoService.java in the same folder.
                    packagePath = config.getProjectPath() + packagePath + tableInfo.getServiceName() + ".java";
                    System.out.println("文件已生成至：" + packagePath);
                    return packagePath;
                }
            });
        }

        if (config.isNeetServiceImplements()) {
            fileOutConfigList.add(new FileOutConfig(serviceImplTemplatePath) {
                @Override
                public String outputFile(TableInfo tableInfo) {
                    String packagePath = (config.getProjectBasePackage() + "." + packageConfig.getServiceImpl()).replaceAll("[.]", "/") + "/";
                    packagePath = config.getProjectPath() + packagePath + tableInfo.getEntityName() + "Service" + ".java";
                    System.out.println("文件已生成至：" + packagePath);
                    return packagePath;
                }
            });
        }
        // Only the outputs added above are produced, since buildTemplateConfig turns off the
        // built-in ones.
        injectionConfig.setFileOutConfigList(fileOutConfigList);
        return injectionConfig;
    }

    private TemplateConfig buildTemplateConfig() {
        TemplateConfig templateConfig = new TemplateConfig();
        // A null template stops MyBatis-Plus from writing its default file of that kind, so files
        // come only from the FileOutConfig list.
        templateConfig.setEntity(null);
        templateConfig.setController(null);
        templateConfig.setService(null);
        templateConfig.setServiceImpl(null);
        templateConfig.setMapper(null);
        templateConfig.setXml(null);
        return templateConfig;
    }

    private StrategyConfig buildStrategyConfig(String moduleName) {
        StrategyConfig strategyConfig = new StrategyConfig();
        // Table and column names go from underscores to camel case; for example table user_info
        // gives UserInfo and column create_time gives createTime.
        strategyConfig.setNaming(NamingStrategy.underline_to_camel);
        strategyConfig.setColumnNaming(NamingStrategy.underline_to_camel);
        // Columns listed here are left out of generated entities because they are inherited from
        // the super entity class.
        strategyConfig.setSuperEntityColumns(config.getSuperEntityColumns());
        strategyConfig.setSuperEntityClass(config.getSuperEntityClass());
        strategyConfig.setSuperControllerClass(config.getSuperControllerClass());
        strategyConfig.setSuperServiceImplClass(config.getSuperServiceImplClass());
        strategyConfig.setEntityLombokModel(false);
        // Controllers use @RestController, and hyphen style makes the mapping for
        // UserInfoController /user-info instead of /userInfo.
        strategyConfig.setRestControllerStyle(true);
        // Splits the typed names on comma, semicolon or pipe, so user_info,order_item selects two
        // tables.
        strategyConfig.setInclude(scanner("表名(多个使用英文逗号分割)").split("[,;|]"));
        strategyConfig.setControllerMappingHyphenStyle(true);
        // With moduleName empty, this prefix is "_".
        strategyConfig.setTablePrefix(new String[]{moduleName + "_"});
        return strategyConfig;
    }
}
