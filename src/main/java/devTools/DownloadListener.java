package devTools;

/**
 * Told by downloadClass when a download ends: the request code and the local path, or null.
 */
public interface DownloadListener extends ResultListener {
}
