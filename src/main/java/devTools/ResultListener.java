package devTools;

/**
 * The one callback for asynchronous results: a request code and the answer text.
 */
public interface ResultListener {
    void onResult(int requestCode, String result);
}
