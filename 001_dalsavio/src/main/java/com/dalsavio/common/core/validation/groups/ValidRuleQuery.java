package com.dalsavio.common.core.validation.groups;

import javax.validation.groups.Default;

/**
 * 验证规则组： 查找
 */
public interface ValidRuleQuery extends Default {}
