// Stand-in for Android's desugar runtime (j$): wraps a java.util.function.Function as its j$ counterpart.
package j$;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class $r8$wrapper$java$util$function$Function$_V_WRP implements j$.util.function.Function {
    private final java.util.function.Function f;

    private $r8$wrapper$java$util$function$Function$_V_WRP(java.util.function.Function f) {
        this.f = f;
    }

    public static j$.util.function.Function convert(java.util.function.Function f) {
        if (f == null) return null;
        if (f instanceof j$.util.function.Function) return (j$.util.function.Function) f;
        return new $r8$wrapper$java$util$function$Function$_V_WRP(f);
    }

    @Override
    public Object apply(Object t) { return f.apply(t); }
}
