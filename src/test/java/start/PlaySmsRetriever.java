package start;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test environment only. Google Play services isn't on the test machine, so the SMS Retriever client
 * never starts listening. This shadow answers startSmsRetriever() as Play services does once it
 * listens; the SMS itself is then broadcast by the test as Play services would deliver it.
 */
@Implements(className = "com.google.android.gms.internal.auth-api-phone.zzj", isInAndroidSdk = false)
public class PlaySmsRetriever {

    @Implementation
    protected Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
