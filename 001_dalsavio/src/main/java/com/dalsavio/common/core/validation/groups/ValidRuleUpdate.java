package com.dalsavio.common.core.validation.groups;

import javax.validation.groups.Default;

/**
 * 验证规则组： 更新
 */
public interface ValidRuleUpdate extends Default {}
