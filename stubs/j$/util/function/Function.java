// Stand-in for Android's desugar runtime (j$): the desugared Function, the same as java.util.function.Function.
package j$.util.function;

public interface Function<T, R> extends java.util.function.Function<T, R> {
}
