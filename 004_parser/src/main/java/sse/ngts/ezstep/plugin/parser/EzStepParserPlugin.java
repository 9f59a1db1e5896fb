/*
 * Wires the EzStep parser into the plugin framework. init points the shared mapping cache at this
 * package's resource directory and initialises it, installs the EzStep special-type converters
 * into the shared field mapping, and registers a ParserHandlerImpl. exit and start do nothing.
 */
package sse.ngts.ezstep.plugin.parser;

import sse.ngts.common.core.IHandlerMgr;
import sse.ngts.common.core.framework.chain.Handler;
import sse.ngts.common.core.plugin.Plugin;
import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.common.plugin.parser.mapping.FieldMapping;
import sse.ngts.common.plugin.parser.mapping.MappingCache;
import sse.ngts.ezstep.plugin.parser.mapping.EzStepToLegacySpecialType;
import sse.ngts.ezstep.plugin.parser.mapping.EzStepToValuesSpecialType;

public class EzStepParserPlugin implements Plugin {

    /**
     * Path prefix, also used by EzStepOrderValidator to build its validation file paths.
     */
    public static final String PARSER_DIR = "sse/ngts/ezstep/plugin/parser/";

    public void exit() {

    }

    public void init() {

        MappingCache.getInstance().setParserDir(PARSER_DIR);
        MappingCache.getInstance().init();
        FieldMapping.getInstance().setToLegacySpecialType(new EzStepToLegacySpecialType());
        FieldMapping.getInstance().setToValuesSpecialType(new EzStepToValuesSpecialType());

        final Handler handler = new ParserHandlerImpl();
        final IHandlerMgr handlerMgr = PluginManager.getInstance().getHandlerMgr();
        // With no handler manager the handler is not registered, and init still completes without
        // error.
        if (handlerMgr != null) {
            handlerMgr.registerHandler("ParserPlugin-Handler", handler);
        }
    }

    public void start() {

    }
}
