// Stand-in for Android's desugar runtime (j$): wraps a java.util.function.ToDoubleFunction as its j$ counterpart.
package j$;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class $r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP implements j$.util.function.ToDoubleFunction {
    private final java.util.function.ToDoubleFunction f;

    private $r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP(java.util.function.ToDoubleFunction f) {
        this.f = f;
    }

    public static j$.util.function.ToDoubleFunction convert(java.util.function.ToDoubleFunction f) {
        if (f == null) return null;
        if (f instanceof j$.util.function.ToDoubleFunction) return (j$.util.function.ToDoubleFunction) f;
        return new $r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP(f);
    }

    @Override
    public double applyAsDouble(Object t) { return f.applyAsDouble(t); }
}
