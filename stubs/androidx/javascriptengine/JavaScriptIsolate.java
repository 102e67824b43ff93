// Stand-in for androidx.javascriptengine: one Rhino scope per isolate, ES6 language level.
// A string result comes back as it is, anything else as "" (as the real engine does); a
// JavaScript error fails the future with EvaluationFailedException.
package androidx.javascriptengine;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public final class JavaScriptIsolate implements AutoCloseable {
    private Scriptable scope;

    JavaScriptIsolate() {
        Context cx = entrar();
        try { scope = cx.initStandardObjects(); } finally { Context.exit(); }
    }

    public ListenableFuture<String> evaluateJavaScriptAsync(String code) {
        return CallbackToFutureAdapter.getFuture(c -> {
            if (scope == null) { c.setException(new IllegalStateException("isolate closed")); return null; }
            Context cx = entrar();
            try {
                Object r = cx.evaluateString(scope, code, "regras", 1, null);
                c.set(r instanceof CharSequence ? r.toString() : "");
            } catch (RhinoException e) {
                c.setException(new EvaluationFailedException(e.getMessage()));
            } finally {
                Context.exit();
            }
            return null;
        });
    }

    private static Context entrar() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setInterpretedMode(true);
        return cx;
    }

    @Override
    public void close() { scope = null; }
}
