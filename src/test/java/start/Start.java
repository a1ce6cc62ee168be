package start;

import android.app.Activity;
import android.content.Intent;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric (README, "Start"), not a test: surefire runs it only by name,
 *
 *     mvn -B test -Dtest=Start -Dface=market|builder|pack|pack:ID|BUSINESS_ID
 *
 * It starts the server stand-in on its data set, sets the face in the meta-data, launches the
 * manifest's launcher activity and lets the app route itself. Each screen it reaches is printed
 * (its visible texts) and drawn to build-dir/start/FACE-N-ACTIVITY.png; the texts also go to
 * build-dir/start/FACE.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {
    private static final Duration QUIET = Duration.ofSeconds(3);
    private static final Duration SCREEN_TIME = Duration.ofSeconds(60);

    @Test
    public void start() throws Exception {
        String face = System.getProperty("face", "market");
        File out = new File(System.getProperty("build.dir", System.getProperty("basedir", ".") + "/target"), "start");
        out.mkdirs();
        // the app leaves its databases open: no leak reports in the output
        CloseGuard.setReporter((message, allocationSite) -> { });
        Route route = new Route(face);
        PrintWriter log = new PrintWriter(new File(out, face.replace(':', '-') + ".txt"), StandardCharsets.UTF_8.name());
        try {
            say(log, String.format("face %s: meta-data user_id=%d pack=%d; server stand-in on port %d", face, route.userId, route.pack, route.server.port()));
            Activity screen = route.launch();
            for (int n = 1; screen != null; n++) {
                boolean more = false;
                Throwable stopped = null;
                try {
                    more = route.awaitNext(QUIET, SCREEN_TIME);
                } catch (Throwable t) {
                    stopped = t;
                }
                show(log, out, face, n, screen);
                if (more) {
                    try {
                        screen = route.openNext();
                    } catch (Throwable t) {
                        show(log, out, face, n + 1, route.current());
                        stopped = t;
                    }
                } else {
                    screen = null;
                }
                if (stopped != null) {
                    say(log, "the app stopped on this screen: " + stopped);
                    throw new AssertionError(stopped);
                }
            }
        } finally {
            for (Intent intent : route.outside) {
                say(log, "asked for an activity outside the app: " + intent);
            }
            List<String> unanswered = route.unanswered();
            say(log, String.format("server: %d requests%s", route.server.requests().size(),
                    unanswered.isEmpty() ? "" : "; none in the data set for " + unanswered));
            route.stop();
            log.close();
        }
    }

    private static void show(PrintWriter log, File out, String face, int n, Activity screen) throws Exception {
        File png = new File(out, String.format("%s-%d-%s.png", face.replace(':', '-'), n, screen.getClass().getSimpleName()));
        Route.writePng(screen, png);
        say(log, String.format("-- screen %d: %s (%s)", n, screen.getClass().getName(), png));
        for (String text : Route.texts(screen)) {
            say(log, "   " + text);
        }
    }

    private static void say(PrintWriter log, String line) {
        System.out.println(line);
        log.println(line);
    }
}
