package devTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.biz.dataManagement.PTBizLevelData;
import com.paptap.pt318311.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** PaptapApi's reads and writes against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaptapApiTest {
    private Context context;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        String domain = context.getString(R.string.paptap_domain);
        server = StubServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)), null);
        AppUtils.savePreference("paptapUrl", "https://" + domain);
    }

    @AfterClass
    public static void stopServer() {
        if (StubServer.running() != null) {
            StubServer.running().stop();
        }
    }

    @Test
    public void getLevelsReadsTheLevelOfTheModule() throws Exception {
        ArrayList<PTBizLevelData> levels = PaptapApi.getLevels("4101", "1", "1", "0", "0", "0", context);

        assertEquals(3, levels.size());
        assertEquals("Our story", levels.get(1).getDesc());
        assertEquals(12, levels.get(2).getRowId());
        StubServer.Request request = server.lastRequest("user_api", "getLevel");
        assertEquals("4101", request.param("bizid"));
        assertEquals("1", request.param("mod_id"));
        assertEquals("0", request.param("parent"));
    }

    @Test
    public void setFavoriteIsKeptByTheServer() throws Exception {
        assertEquals("ok", PaptapApi.setFavorite("4101", context));

        StubServer.Request request = server.lastRequest("app_market", "setFavorite");
        assertEquals("4101", request.param("bizid"));
        boolean kept = false;
        for (Map<String, Object> favorite : server.records("app_market", "setFavorite")) {
            kept |= "4101".equals(favorite.get("biz_id")) && Objects.equals(request.param("deviceID"), favorite.get("device_id"));
        }
        assertTrue(kept);
    }
}
