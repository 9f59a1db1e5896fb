package sse.ngts.common.core;

/**
 * Marker interface of the front end's error code sets.
 */
public interface FrontEndErrCode {
}
