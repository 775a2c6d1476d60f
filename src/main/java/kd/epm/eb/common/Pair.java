/*
 * Immutable pair of two values exposed as the public final fields p1 and p2.
 */
package kd.epm.eb.common;

/**
 * 二元组
 */
public class Pair<A, B> {

    public final A p1;
    public final B p2;

    public Pair(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
