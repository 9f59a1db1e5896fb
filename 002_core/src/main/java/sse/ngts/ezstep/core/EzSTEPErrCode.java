/*
 * Gives this module a FrontEndErrCode type whose PREFIX is 1200.
 */
package sse.ngts.ezstep.core;

import sse.ngts.common.core.FrontEndErrCode;

public class EzSTEPErrCode implements FrontEndErrCode{
    public static final int PREFIX = 1200;
}
