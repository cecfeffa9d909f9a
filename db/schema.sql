-- dalsavio 数据库结构与初始数据，可重复执行
CREATE DATABASE IF NOT EXISTS dalsavio DEFAULT CHARACTER SET utf8mb4;
USE dalsavio;

CREATE TABLE IF NOT EXISTS sys_user (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  login_name VARCHAR(64) NOT NULL,
  login_pwd VARCHAR(64) NOT NULL COMMENT '登录密码(MD5)',
  real_name VARCHAR(64),
  role_id VARCHAR(32),
  valid VARCHAR(1) DEFAULT '1' COMMENT '0为禁用',
  last_login_time DATETIME,
  createtime DATETIME DEFAULT CURRENT_TIMESTAMP,
  updatetime DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  effect VARCHAR(1) DEFAULT '1',
  UNIQUE KEY uk_login_name (login_name)
);

CREATE TABLE IF NOT EXISTS sys_role (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(64) NOT NULL,
  required VARCHAR(1),
  createtime DATETIME DEFAULT CURRENT_TIMESTAMP,
  updatetime DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  effect VARCHAR(1) DEFAULT '1'
);

CREATE TABLE IF NOT EXISTS sys_resource (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  pid BIGINT,
  name VARCHAR(64) NOT NULL,
  code VARCHAR(128),
  sort_order INT DEFAULT 0,
  createtime DATETIME DEFAULT CURRENT_TIMESTAMP,
  updatetime DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  effect VARCHAR(1) DEFAULT '1'
);

CREATE TABLE IF NOT EXISTS sys_role_resource (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  role_id BIGINT NOT NULL,
  resource_id BIGINT NOT NULL,
  createtime DATETIME DEFAULT CURRENT_TIMESTAMP,
  updatetime DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  effect VARCHAR(1) DEFAULT '1'
);

CREATE TABLE IF NOT EXISTS sys_log (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  operator VARCHAR(64),
  module_name VARCHAR(128),
  class_name VARCHAR(255),
  method_name VARCHAR(128),
  arguments TEXT,
  operate_result VARCHAR(1) COMMENT '1成功，0失败',
  return_value MEDIUMTEXT,
  error_info MEDIUMTEXT,
  ipaddress VARCHAR(64),
  operate_time DATETIME,
  createtime DATETIME DEFAULT CURRENT_TIMESTAMP,
  updatetime DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  effect VARCHAR(1) DEFAULT '1'
);

-- 超级管理员：角色ID为-1，登录名admin，密码admin(MD5)
INSERT IGNORE INTO sys_user (id, login_name, login_pwd, real_name, role_id, valid)
VALUES (1, 'admin', '21232f297a57a5a743894a0e4a801fc3', '超级管理员', '-1', '1');

INSERT IGNORE INTO sys_resource (id, pid, name, code, sort_order) VALUES
  (1, NULL, '系统管理', 'sys', 1),
  (2, 1, '角色管理', 'sys:role', 1),
  (3, 1, '日志管理', 'sys:log', 2);

INSERT IGNORE INTO sys_role_resource (id, role_id, resource_id) VALUES
  (1, -1, 1),
  (2, -1, 2),
  (3, -1, 3);
