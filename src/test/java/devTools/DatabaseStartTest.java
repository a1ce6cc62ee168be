package devTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A new install: DatabaseHelper creates the base tables, DatabaseUpgrader brings them to the
 * app's version, and the start's own queries (SplashScreen) find what they read.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStartTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        if (metaData == null || !metaData.containsKey("user_id")) {
            Bundle withUser = metaData != null ? metaData : new Bundle();
            withUser.putInt("user_id", 0);
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = withUser;
        }
    }

    @Test
    public void freshDatabaseIsUpgradedAndServesTheStartQueries() throws Exception {
        DatabaseUpgrader upgrader = new DatabaseUpgrader();
        assertTrue(upgrader.needsUpgrade(context));
        ShadowLog.clear();
        upgrader.upgrade(context);
        // every versioned statement found the base tables and columns it works on, added no
        // column or index that was already there, and copied each rebuilt table's rows whole
        for (ShadowLog.LogItem failure : ShadowLog.getLogsForTag("DatabaseHelper")) {
            assertFalse(failure.msg, failure.msg.matches("(?s).*(no such table|no such column|duplicate column|already exists|values were supplied).*"));
        }

        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals(String.valueOf(versionCode), db.queryString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));
        assertFalse(new DatabaseUpgrader().needsUpgrade(context));

        // SplashScreen: first run flag, language by device locale code, settings row
        assertEquals("YES", db.selectString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'"));
        assertEquals(2, db.selectInt("select LNG_ID from tbl_languges where LNG_CODE='iw'"));
        assertEquals(0, db.selectInt("select LNG_ID from tbl_languges where LNG_CODE='xx'"));
        db.execute("update tbl_settings set USR_DEFAULT_LNG='2'");
        Cursor language = db.selectRow("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='2'");
        assertEquals("heb", language.getString(language.getColumnIndex("LNG_PREFIX")));
        assertEquals("1", db.selectString("select country_id from Country where country_prefix = 'US'"));
        assertEquals("", db.selectString("select state_id from state where state_prefix = 'ZZ'"));
        db.execute("update tbl_settings set USR_NICK_NAME='_customer_',USR_COUNTRY_ID='1',USR_STATE_ID='5'");

        // DeviceInfo.init reads the settings joined with their language
        Cursor settings = db.rawQuery("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
        assertEquals(1, settings.getCount());
        assertEquals("heb", settings.getString(settings.getColumnIndex("LNG_PREFIX")));
        assertEquals("5", settings.getString(settings.getColumnIndex("USR_STATE_ID")));
        assertEquals(5, settings.getInt(settings.getColumnIndex("USR_DISTANCE")));
    }
}
