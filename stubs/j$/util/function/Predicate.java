// Stand-in for Android's desugar runtime (j$): the desugared Predicate, the same as java.util.function.Predicate.
package j$.util.function;

public interface Predicate<T> extends java.util.function.Predicate<T> {
}
