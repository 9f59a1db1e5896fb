/*
 * Base for validators: a subclass gives the class-path locations of its basic and advanced rule
 * files, and the main mapping is injected through the setter.
 */
package sse.ngts.common.plugin.parser.validator;

import sse.ngts.common.plugin.parser.mapping.AbstractMainMapping;

/**
 * 记录校验器: 按主映射给出的功能键, 使用基本校验和高级校验两个规则文件.
 */
public abstract class AbstractValidator {

    protected AbstractMainMapping mainMapping;

    public void setMainMapping(AbstractMainMapping mainMapping) {
        this.mainMapping = mainMapping;
    }

    /**
     * @return 基本校验规则文件的类路径
     */
    public abstract String getBasicValidationFile();

    /**
     * @return 高级校验规则文件的类路径
     */
    public abstract String getAdvancedValidationFile();
}
