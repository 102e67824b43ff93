// Stand-in for androidx.javascriptengine (the real one runs JavaScript in the phone's WebView
// sandbox service, which this host lacks). It hands the work on to Mozilla Rhino.
package androidx.javascriptengine;

import android.content.Context;
import com.google.common.util.concurrent.ListenableFuture;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class JavaScriptSandbox implements AutoCloseable {
    private JavaScriptSandbox() {}

    public static ListenableFuture<JavaScriptSandbox> createConnectedInstanceAsync(Context context) {
        return CallbackToFutureAdapter.getFuture(c -> c.set(new JavaScriptSandbox()));
    }

    public JavaScriptIsolate createIsolate() {
        return new JavaScriptIsolate();
    }

    @Override
    public void close() {}
}
