// Stand-in for androidx.javascriptengine: the error of a script that failed.
package androidx.javascriptengine;

public class EvaluationFailedException extends Exception {
    public EvaluationFailedException(String message) { super(message); }
}
