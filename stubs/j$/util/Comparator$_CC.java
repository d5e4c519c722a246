// Stand-in for Android's desugar runtime (j$): the default methods of Comparator, built by hand so a
// comparator overriding them can call these without coming back to itself.
package j$.util;

import java.util.Comparator;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Comparator$_CC {

    public static Comparator $default$reversed(Comparator c) {
        return (a, b) -> c.compare(b, a);
    }

    public static Comparator $default$thenComparing(Comparator c, Comparator other) {
        return (a, b) -> {
            int r = c.compare(a, b);
            return r != 0 ? r : other.compare(a, b);
        };
    }

    public static Comparator $default$thenComparing(Comparator c, java.util.function.Function key) {
        return $default$thenComparing(c, (a, b) -> ((Comparable) key.apply(a)).compareTo(key.apply(b)));
    }

    public static Comparator $default$thenComparing(Comparator c, java.util.function.Function key, Comparator keyComparator) {
        return $default$thenComparing(c, (a, b) -> keyComparator.compare(key.apply(a), key.apply(b)));
    }

    public static Comparator $default$thenComparingDouble(Comparator c, java.util.function.ToDoubleFunction key) {
        return $default$thenComparing(c, (a, b) -> Double.compare(key.applyAsDouble(a), key.applyAsDouble(b)));
    }

    public static Comparator $default$thenComparingInt(Comparator c, java.util.function.ToIntFunction key) {
        return $default$thenComparing(c, (a, b) -> Integer.compare(key.applyAsInt(a), key.applyAsInt(b)));
    }

    public static Comparator $default$thenComparingLong(Comparator c, java.util.function.ToLongFunction key) {
        return $default$thenComparing(c, (a, b) -> Long.compare(key.applyAsLong(a), key.applyAsLong(b)));
    }
}
