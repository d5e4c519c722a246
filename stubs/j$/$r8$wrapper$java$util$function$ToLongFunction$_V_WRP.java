// Stand-in for Android's desugar runtime (j$): wraps a java.util.function.ToLongFunction as its j$ counterpart.
package j$;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class $r8$wrapper$java$util$function$ToLongFunction$_V_WRP implements j$.util.function.ToLongFunction {
    private final java.util.function.ToLongFunction f;

    private $r8$wrapper$java$util$function$ToLongFunction$_V_WRP(java.util.function.ToLongFunction f) {
        this.f = f;
    }

    public static j$.util.function.ToLongFunction convert(java.util.function.ToLongFunction f) {
        if (f == null) return null;
        if (f instanceof j$.util.function.ToLongFunction) return (j$.util.function.ToLongFunction) f;
        return new $r8$wrapper$java$util$function$ToLongFunction$_V_WRP(f);
    }

    @Override
    public long applyAsLong(Object t) { return f.applyAsLong(t); }
}
