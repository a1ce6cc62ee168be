package devTools;

/**
 * The name some screens use for AppUtils.
 */
public class AppUtil extends AppUtils {
}
