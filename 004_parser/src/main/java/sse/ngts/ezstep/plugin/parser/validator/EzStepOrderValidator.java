/*
 * Lazily created singleton validator that binds the EzStep main mapping when constructed. It
 * points the base validator at the basic and advanced XML rule files under
 * EzStepParserPlugin.PARSER_DIR.
 */
package sse.ngts.ezstep.plugin.parser.validator;

import sse.ngts.common.plugin.parser.validator.AbstractValidator;
import sse.ngts.ezstep.plugin.parser.EzStepParserPlugin;
import sse.ngts.ezstep.plugin.parser.mapping.EzStepMainMapping;

public class EzStepOrderValidator extends AbstractValidator {
    private static EzStepOrderValidator instance;

    public static EzStepOrderValidator getInstance() {
        if (instance==null) {
            instance = new EzStepOrderValidator();
            return instance;
        } else {
            return instance;
        }
    }
    private EzStepOrderValidator() {
        setMainMapping(EzStepMainMapping.getInstance());
    }

    @Override
    public String getBasicValidationFile() {
        // Resolves to "sse/ngts/ezstep/plugin/parser/validator/BasicValidation.xml".
        return EzStepParserPlugin.PARSER_DIR + "validator/BasicValidation.xml";
    }

    @Override
    public String getAdvancedValidationFile() {
        return EzStepParserPlugin.PARSER_DIR + "validator/AdvancedValidation.xml";
    }
}
