package devTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import app.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void clearCountry() {
        DeviceInfo.countryId = "";
    }

    @Test
    public void preferencesShareOneStoreAndAnAbsentKeyReadsEmpty() {
        assertEquals("", AppUtils.getPreference("neverStored"));
        assertEquals("", AppUtils.getPreference("neverStored", context));

        AppUtils.saveStringPreference("lang", "heb", context);
        AppUtils.savePreference("usr_gender", 2, context);
        assertEquals("heb", AppUtils.getPreference("lang"));
        assertEquals("heb", AppUtil.getStoredValue("lang"));
        assertEquals("2", AppUtils.readPreference("usr_gender", context));

        assertNull(AppUtils.loadObjectPreference("openedApps"));
        AppUtils.saveObjectPreference("openedApps", new ArrayList<String>(Arrays.asList("12", "15")));
        assertEquals(Arrays.asList("12", "15"), AppUtils.loadObjectPreference("openedApps"));
    }

    @Test
    public void metaDataGivesTheManifestValueOrNull() {
        Bundle metaData = new Bundle();
        metaData.putString("loading_color", "#FF0000");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

        assertEquals("#FF0000", AppUtils.getMetaData("loading_color", 0, context));
        assertNull(AppData.getMetaData("not_in_manifest", 0, context));
    }

    @Test
    public void datesFollowTheCountryOrderBothWays() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MARCH, 5);
        long seconds = day.getTimeInMillis() / 1000L;

        DeviceInfo.countryId = "1";
        assertEquals("03/05/2024", AppUtils.formatDate(seconds));
        assertEquals(Long.valueOf(seconds), AppUtils.parseDate("03/05/2024"));
        assertEquals("2024-03-05", AppUtils.reorderDate("03/05/2024"));

        DeviceInfo.countryId = "2";
        assertEquals("05/03/2024", AppUtils.formatDate(seconds));
        assertEquals("03/05/2024", AppUtils.formatDate(seconds, true));
        assertEquals(Long.valueOf(seconds), AppUtils.parseDate("05/03/2024"));
        assertEquals("2024-03-05", AppUtils.reorderDate("05/03/2024"));
    }
}
