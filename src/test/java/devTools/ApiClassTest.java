package devTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.paptap.pt318311.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** apiClass against the server stand-in, at the address R.string.paptap_domain names. */
@RunWith(RobolectricTestRunner.class)
public class ApiClassTest {
    private Context context;
    private StubServer server;
    private String paptapUrl;
    private final String[] delivered = new String[2];

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        String domain = context.getString(R.string.paptap_domain);
        server = StubServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)), null);
        paptapUrl = "https://" + domain;
        AppUtils.savePreference("paptapUrl", paptapUrl);
    }

    @AfterClass
    public static void stopServer() {
        if (StubServer.running() != null) {
            StubServer.running().stop();
        }
    }

    private void run(String... params) throws Exception {
        new apiClass(7, (code, result) -> {
            delivered[0] = String.valueOf(code);
            delivered[1] = result;
        }, context).execute(params).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getAddsTheDeviceFieldsAndDeliversTheAnswer() throws Exception {
        run(paptapUrl + "/api/app_market.php?action=getMarketData", null);

        assertEquals("7", delivered[0]);
        assertEquals("App Market", new JSONObject(delivered[1]).getString("title"));
        StubServer.Request request = server.lastRequest("app_market", "getMarketData");
        assertEquals("GET", request.method);
        assertEquals("1", request.param("android"));
        assertTrue(request.params.containsKey("deviceID"));
    }

    @Test
    public void postSendsTheBodyAndAddsNothingWhenItHoldsTheDeviceId() throws Exception {
        run(paptapUrl + "/api/app_market.php?action=setFavorite", null, "bizid=4102&deviceID=test-device");

        assertEquals("1", new JSONObject(delivered[1]).getString("code"));
        StubServer.Request request = server.lastRequest("app_market", "setFavorite");
        assertEquals("POST", request.method);
        assertEquals("4102", request.param("bizid"));
        assertEquals("test-device", request.param("deviceID"));
        assertFalse(request.params.containsKey("android"));
    }

    @Test
    public void aFailedRequestIsDeliveredWithCodeZero() throws Exception {
        run(paptapUrl + "/api/app_market.php?action=noSuchAction", null);

        assertEquals("0", delivered[0]);
        assertEquals("", delivered[1]);
    }
}
