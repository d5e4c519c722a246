// Stand-in for Android's desugar runtime (j$): the desugared ToIntFunction, the same as java.util.function.ToIntFunction.
package j$.util.function;

public interface ToIntFunction<T> extends java.util.function.ToIntFunction<T> {
}
