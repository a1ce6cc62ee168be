package devTools;

/**
 * The name DatabaseUpgrader uses for AppUtils (for its meta-data).
 */
public class AppData extends AppUtils {
}
