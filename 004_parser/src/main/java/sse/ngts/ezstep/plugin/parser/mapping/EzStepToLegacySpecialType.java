/*
 * Empty subclass that EzStepParserPlugin installs as the field mapping's to-legacy special-type
 * converter.
 */
package sse.ngts.ezstep.plugin.parser.mapping;

import sse.ngts.common.plugin.parser.mapping.ToLegacySpecialType;

public class EzStepToLegacySpecialType extends ToLegacySpecialType {
}
