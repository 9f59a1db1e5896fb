package sse.ngts.common.core.util;

/**
 * Numeric helpers.
 */
public class MathUtil {

    /**
     * The standard increasing sequence 2^n: the n-th weight outweighs all lower weights together,
     * so a match in an earlier column outweighs matches in every later column.
     */
    public static long standardIncreasedSequence(int n) {
        // For example, n=3 gives 8, more than 4+2+1=7. The result stays positive for n from 0 to
        // 62.
        return 1L << n;
    }
}
