// Stand-in for Android's desugar runtime (j$): the desugared ToDoubleFunction, the same as java.util.function.ToDoubleFunction.
package j$.util.function;

public interface ToDoubleFunction<T> extends java.util.function.ToDoubleFunction<T> {
}
