// Stand-in for Android's desugar runtime (j$): wraps a java.util.function.ToIntFunction as its j$ counterpart.
package j$;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class $r8$wrapper$java$util$function$ToIntFunction$_V_WRP implements j$.util.function.ToIntFunction {
    private final java.util.function.ToIntFunction f;

    private $r8$wrapper$java$util$function$ToIntFunction$_V_WRP(java.util.function.ToIntFunction f) {
        this.f = f;
    }

    public static j$.util.function.ToIntFunction convert(java.util.function.ToIntFunction f) {
        if (f == null) return null;
        if (f instanceof j$.util.function.ToIntFunction) return (j$.util.function.ToIntFunction) f;
        return new $r8$wrapper$java$util$function$ToIntFunction$_V_WRP(f);
    }

    @Override
    public int applyAsInt(Object t) { return f.applyAsInt(t); }
}
