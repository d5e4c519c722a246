// Stand-in for Android's desugar runtime (j$): Arrays.stream.
package j$.util;

import java.util.Arrays;
import java.util.stream.Stream;

public final class DesugarArrays {
    public static <T> Stream<T> stream(T[] array) {
        return Arrays.stream(array);
    }
}
