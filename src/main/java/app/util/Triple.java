/*
 * Holds three immutable values that can be compared as one unit. equals and hashCode both handle
 * null members, so triples work as map keys or set entries.
 */
package app.util;

import java.util.Objects;

public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F f, S s, T t) {
        this.first = f;
        this.second = s;
        this.third = t;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Triple is accepted regardless of its type arguments, and each pair of members is
        // compared with Objects.equals, so two nulls are equal.
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple triple = (Triple) obj;
        if (!Objects.equals(triple.first, this.first) || !Objects.equals(triple.second, this.second) || !Objects.equals(triple.third, this.third)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // XORs the three member hashes, with null counted as 0. Reordering the members gives the
        // same hash, and two equal members cancel out: ("a","a",x) hashes like x alone.
        F f = this.first;
        int i = 0;
        int hashCode = f == null ? 0 : f.hashCode();
        S s = this.second;
        int hashCode2 = hashCode ^ (s == null ? 0 : s.hashCode());
        T t = this.third;
        if (t != null) {
            i = t.hashCode();
        }
        return hashCode2 ^ i;
    }

    @Override
    public String toString() {
        // Members are joined by single spaces, so (1, null, "x") prints "Result{1 null x}".
        return "Result{" + this.first + " " + this.second + " " + this.third + "}";
    }
}
