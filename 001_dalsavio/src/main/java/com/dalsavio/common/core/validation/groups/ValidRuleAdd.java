package com.dalsavio.common.core.validation.groups;

import javax.validation.groups.Default;

/**
 * 验证规则组： 增加
 */
public interface ValidRuleAdd extends Default {}
