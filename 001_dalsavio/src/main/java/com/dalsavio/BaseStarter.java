/*
 * Starts the Spring Boot application either from main, with the banner printed to the console, or
 * as a servlet deployment, where configure registers this same class as the source. DataSource
 * auto-configuration is excluded, so no database connection is set up automatically, and
 * asynchronous methods are enabled.
 */
package com.dalsavio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.Banner;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * @description: 启动类
 */
@EnableAsync
@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class })
public class BaseStarter extends SpringBootServletInitializer implements CommandLineRunner {

  private static final Logger logger = LoggerFactory.getLogger(BaseStarter.class);

  public static void main(String[] args) {
    SpringApplication springApplication = new SpringApplication(BaseStarter.class);
    springApplication.setBannerMode(Banner.Mode.CONSOLE);
    springApplication.run(args);
  }

  @Override
  protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
    return application.sources(BaseStarter.class);
  }

    @Override
    public void run(String... args) throws Exception {
        // Spring Boot calls run once the context has fully started, so this log line marks the end
        // of startup.
        logger.info("AppEquinox启动完成");

    }
}
