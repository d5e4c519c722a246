// Stand-in for Android's desugar runtime (j$): the desugared ToLongFunction, the same as java.util.function.ToLongFunction.
package j$.util.function;

public interface ToLongFunction<T> extends java.util.function.ToLongFunction<T> {
}
