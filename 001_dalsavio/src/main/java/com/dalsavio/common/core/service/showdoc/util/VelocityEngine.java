/*
 * Wraps an Apache Velocity engine that loads templates from the classpath and renders one object
 * into a template as a string. The constructor stores a directory prefix and initialises the
 * engine once. Each merge call then prepends that prefix, binds the object under a given name and
 * can strip control whitespace from the output.
 */
package com.dalsavio.common.core.service.showdoc.util;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelocityEngine {

    private String templateDir = null;
    
    private org.apache.velocity.app.VelocityEngine velocityEngine = null;
    
    private static final Logger logger = LoggerFactory.getLogger(VelocityEngine.class); 

    public VelocityEngine(String templateDir) {
        try {
            this.templateDir = templateDir;
            velocityEngine = new org.apache.velocity.app.VelocityEngine();
            Properties properties = new Properties();
            properties.setProperty(
                    "resource.loader", 
                    "class");
            properties.setProperty(
                    "class.resource.loader.class",
                    "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            properties.setProperty("UTF-8", "UTF-8");
            properties.setProperty("resource.default_encoding", "UTF-8");
            velocityEngine.init(properties);
            logger.info("准备加载模板: " + templateDir );
        } catch (Throwable ex) {
            logger.error("加载模板失败", ex);
        }
    }
    
    public String merge(String templateName, String name, Object object, String encoding, boolean format) {
        // The prefix is joined without a separator, so templateDir must end with "/": "templates/"
        // plus "api.vm" loads "templates/api.vm" from the classpath.
        Template template = velocityEngine.getTemplate(templateDir.concat(templateName), encoding);
        template.setEncoding(encoding);
        StringWriter writer = new StringWriter();
        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put(name, object);
        template.merge(velocityContext, writer); //将值替换模板，并且将结果给予writer
        // With format true, tabs, line feeds, vertical tabs, form feeds and carriage returns are
        // removed, so "a\n\tb" becomes "ab". With format false, the empty pattern replaces empty
        // matches with nothing and the text is unchanged.
        return writer.toString().replaceAll(format?"[\\t\\n\\x0B\\f\\r]":"", "");
    }
    
    /**
     * Uses UTF-8 and strips control whitespace from the result.
     */
    public String merge(String templateName, String name, Object object) {
        return this.merge(templateName, name, object, "UTF-8", true);
    }
    
    /**
     * Uses UTF-8 and leaves whitespace alone when format is false.
     */
    public String merge(String templateName, String name, Object object, boolean format) {
        return this.merge(templateName, name, object, "UTF-8", format);
    }
}
