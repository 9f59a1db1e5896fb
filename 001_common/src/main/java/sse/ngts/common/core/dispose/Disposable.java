package sse.ngts.common.core.dispose;

/**
 * An object that releases its resources on dispose.
 */
public interface Disposable {

    public void dispose();
}
