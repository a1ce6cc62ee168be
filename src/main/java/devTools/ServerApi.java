package devTools;

/** The server calls of PaptapApi, under the name some callers use. */
public class ServerApi extends PaptapApi {
}
