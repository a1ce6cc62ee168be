/*
 * Brings the app's local database schema and seed data up to the installed app's version code.
 * needsUpgrade reads the package version code into a static field, reads the DBVERSION row of INFO
 * (seeding it with 3 when absent) and reports whether the two values differ. runUpgrade then
 * rereads the stored version and has buildStatements collect the SQL of every block whose
 * threshold that version is below. It runs the statements in list order while advancing an
 * optional progress dialog, then writes the app version code back as the new DBVERSION. Some
 * blocks also reset settings or delete cached image and theme files while the list is being built,
 * before any SQL runs.
 */
package devTools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the state that one upgrade pass shares between its methods: the parsed stored version, the
 * SQL helper, the statement list, and the user id and data directory the cache-clearing code
 * needs. appVersion is static, so a value read by needsUpgrade on one instance is what runUpgrade
 * on any other instance compares against and writes.
 */
public class DatabaseUpgrader {
	/**
	 * Stored schema version parsed as a double, so values such as 3.8 and 4.01 can be compared
	 * with the decimal thresholds in buildStatements. Each needsUpgrade or runUpgrade call
	 * replaces it with a fresh read.
	 */
	private double dbVersion = 0;
	/**
	 * Recreated from the context by both needsUpgrade and runUpgrade; every SQL statement in this
	 * class goes through whichever instance was created last.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Null until buildStatements runs, which replaces it with a new list on every call; runUpgrade
	 * iterates this field rather than the method's return value.
	 */
	private ArrayList<String> pendingStatements = null;
	/**
	 * Static and assigned only in needsUpgrade, so runUpgrade compares against and stores whatever
	 * value the last needsUpgrade call on any instance left, which is 0 if none ran or the package
	 * lookup failed.
	 */
	private static int appVersion;
	/**
	 * App-private directory set by runUpgrade; the business image, module image and theme folders
	 * that get cleared are resolved beneath it.
	 */
	private File dataDir;
	/**
	 * Text form of the user_id metadata, set by runUpgrade and used both as a path segment for the
	 * per-user image folders and to skip full cache clearing when it equals "0" or "2".
	 */
	private String userId;
	/**
	 * Running percentage pushed to the dialog; runUpgrade adds one step per statement and does not
	 * reset it, so its value carries over between runs on the same instance.
	 */
	public double progress;

	/**
	 * Runs the whole upgrade with no dialog; the progress field still advances. The same
	 * preconditions as runUpgrade apply: needsUpgrade should have run so the static app version is
	 * known and the DBVERSION row exists.
	 */
	public void upgrade(Context ctx) {
		runUpgrade(ctx, null);
	}

	/**
	 * Returns true when the stored DBVERSION differs from the package version code in either
	 * direction, so a stored value above the app's also reports true. It must come before
	 * runUpgrade: it is the only method that reads appVersion and the only one that creates a
	 * missing DBVERSION row.
	 */
	public boolean needsUpgrade(Context ctx) {
		// check if we need to update the database by parsing database version
		dbHelper = new DatabaseHelper(ctx);
		// Stays false unless the comparison below finds the versions unequal.
		boolean isUpgradeRequired = false;

		try {
			// versionCode is the integer from the package's manifest, for example 350; it is
			// compared further down with the double stored version after Java widens it to double.
			appVersion = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			// On lookup failure only the stack trace is printed; appVersion keeps its previous
			// static value, 0 on a first call, so the comparison below then reports an upgrade
			// unless the stored version is also 0.
			ThrowableExtension.printStackTrace(e1);
		}

		// A count of zero means INFO has no DBVERSION row yet. Such a database is treated as
		// schema 3, so in buildStatements every block, starting with the one below 3.3, applies to
		// it.
		if (dbHelper.countRows("SELECT count(MYVALUE) FROM INFO WHERE MYNAME = 'DBVERSION'") == 0) {
			// insert version to existing database
			dbHelper.execute("insert into INFO (MYNAME,MYVALUE) values ('DBVERSION','3')");
			// Kept in step with the inserted '3' so this call's comparison uses the seeded value
			// without a second query.
			dbVersion = 3.0;
		} else {
			// The stored text is parsed as a double, so '3.8' becomes 3.8 and '350' becomes 350.0;
			// text that is not numeric makes parseDouble throw NumberFormatException out of this
			// method.
			dbVersion = Double.parseDouble(dbHelper
					.queryString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));
		}

		// The int widens to double before the comparison: stored 285.0 against app 350 differs and
		// gives true, stored 350.0 against 350 is equal and gives false.
		if (dbVersion != appVersion) {
			isUpgradeRequired = true;
		}

		return isUpgradeRequired;
	}

	/**
	 * Performs the upgrade; pb may be null, in which case only the progress field moves. The
	 * stored version is reread here rather than taken from the field, the statement list is
	 * rebuilt, each statement runs in order, and appVersion is finally written as the new
	 * DBVERSION. Cache clearing and settings resets happen inside buildStatements, so they take
	 * effect before the first statement executes.
	 */
	public void runUpgrade(Context ctx, ProgressDialog pb) {
		// Read before buildStatements because the cache-clearing code uses it both in folder paths
		// and in the "0"/"2" check that decides whether images are deleted.
		userId = AppData.getMetaData("user_id", 0, ctx).toString();
		// getDir returns, creating it if needed, a private directory under the app's data folder;
		// the cached image and theme folders are looked up beneath it.
		dataDir = ctx.getDir("Bizbox", Context.MODE_PRIVATE);
		// A fresh helper for this run; it replaces any helper needsUpgrade stored in the field.
		dbHelper = new DatabaseHelper(ctx);
		// Reread because runUpgrade can be called on an instance whose needsUpgrade never ran; it
		// relies on the DBVERSION row that needsUpgrade inserts when the row is absent.
		dbVersion = Double
				.parseDouble(dbHelper
						.queryString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));

		/*
		 * On version up date or first time installation see if initial data
		 * needs to be added to DB.
		 */

		buildStatements();
		// steps is zero when the stored version is at or above every threshold; the loop and the
		// final setProgress are then skipped, but the version row below is still updated when the
		// numbers differ.
		int steps = pendingStatements.size();
		if (steps > 0) {
			// Each statement is worth an equal share of 100: with 4 statements stepSize is 25 and
			// progress goes 25, 50, 75, 100; with 400 statements each step is 0.25.
			double stepSize = 100d / steps;
			for (String statement : pendingStatements) {
				// Progress is advanced before the statement runs, so the dialog counts a step as
				// done while it is still executing.
				progress += stepSize;
				if (pb != null) {
					// The cast truncates toward zero: with 3 statements each step is 33.33..., so
					// the bar shows 33, then 66, then a sum that floating point can leave just
					// under 100.
					pb.setProgress((int) progress);
				}
				// Statements run one at a time in list order, and later ones rely on tables and
				// columns created by earlier ones, so reordering the list can make an upgrade stop
				// working partway.
				dbHelper.execute(statement);
			}
			if (pb != null) {
				// Sets the bar to exactly 100 whatever rounding the accumulated steps left.
				pb.setProgress(100);
			}
		}

		// Only the version row changes here; the value written is the static appVersion, so if
		// needsUpgrade never set it the row becomes '0'.
		if (dbVersion != appVersion) {
			// %s renders the int in decimal, so 350 is stored as '350' and the next run parses it
			// back as 350.0, which then skips every block with a threshold at or below 350.
			String updateSql = String.format(
					"update INFO set MYVALUE = '%s' where MYNAME='DBVERSION'",
					appVersion);
			dbHelper.execute(updateSql);
		}
	}

	// collects the statements for every schema version newer than the stored one
	private ArrayList<String> buildStatements() {
		// A fresh list on every call, so statements from an earlier build never carry over. The
		// blocks below are separate if statements, not else-if, with ascending thresholds: a
		// stored version of 285.0 skips every block up to and including the one below 285.0 and
		// collects the blocks below 286, 300, 301 and 350, in that order.
		pendingStatements = new ArrayList<String>();
		// Scratch buffer for the longer CREATE and INSERT texts; each value is added to the list
		// before it is overwritten by the next one.
		String sql;

		// A database seeded at 3 by needsUpgrade starts here and passes through every later block
		// in the same run.
		if (dbVersion < 3.3) {
			pendingStatements
					.add("insert into tbl_module (modul_id,module_name) values (3,'News')");
			// The column is added before the update just below writes its value into the rows
			// already in tbl_settings.
			pendingStatements
					.add("alter table tbl_settings add column USR_LAST_VIEW varchar(100)");
			pendingStatements
					.add("update tbl_settings set USR_LAST_VIEW='news.News'");
		}

		if (dbVersion < 3.5) {
			// SQLite's ALTER TABLE ADD COLUMN takes one column per statement, so each theme field
			// is queued as its own statement.
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_id varchar(6)");
			// theme related params
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_name varchar(100)");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_transparent varchar(2)");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_font varchar(100)");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_font_color varchar(10)");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_head_color varchar(10)");

			// customer related tables
			// fields
			sql = "CREATE TABLE tbl_Fields ( "
					+ "f_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "f_label_id integer, "
					+ "f_db_name text(50,0) "
					+ ")";
			// The table is created before the rows inserted into it just below. Sizes such as
			// text(50,0) are accepted by SQLite but not enforced as length limits.
			pendingStatements.add(sql);
			// Each f_db_name matches a column of tbl_Customers created further down, and f_id
			// values are given explicitly so each id always names the same column; the update in
			// the block below 4.02 relies on f_id 13 being cust_email.
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (1,89,'cust_gender')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (2,95,'cust_birth_date')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (3,90,'cust_wedding_date')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (4,86,'cust_address')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (5,13,'cust_state')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (6,87,'cust_city')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (7,12,'cust_country')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (8,88,'cust_zip')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (9,91,'cust_phone1')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (10,92,'cust_phone2')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (11,94,'cust_pic')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (12,19,'cust_first_name')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (13,47,'cust_email')");
			pendingStatements
					.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (14,93,'cust_send_email')");

			// CHAT
			sql = "CREATE TABLE tbl_Chat ( "
					+ "msg_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "msg_biz_id integer, "
					+ "msg_cust_id text(50,0), "
					+ "msg_text text, "
					+ "msg_sent text(10,0), "
					+ "msg_time text(50,0), "
					+ "msg_img text(200,0), "
					+ "msg_new integer DEFAULT 1" + ")";
			// msg_new defaults to 1 for rows inserted without it, while msg_id is assigned by
			// AUTOINCREMENT.
			pendingStatements.add(sql);

			// CUSTOMER
			sql = "CREATE TABLE tbl_Customers ("
					+ "cust_id text(50,0) NOT NULL, "
					+ "cust_biz_id integer NOT NULL, "
					+ "cust_first_name text(50,0), "
					+ "cust_online integer, "
					+ "cust_pic text(200,0), "
					+ "cust_email text(100,0), "
					+ "cust_birth_date text(50,0), "
					+ "cust_wedding_date text(50,0), "
					+ "cust_address text(200,0), "
					+ "cust_city text(50,0), "
					+ "cust_country integer, "
					+ "cust_state integer, "
					+ "cust_zip text(15,0), "
					+ "cust_comm text(4000,0), "
					+ "cust_gender text(10,0), "
					+ "cust_send_email integer, "
					+ "cust_phone1 text(15,0), "
					+ "cust_phone2 text(15,0), "
					+ "PRIMARY KEY(cust_id,cust_biz_id) "
					+ ")";
			// The key spans cust_id and cust_biz_id, so the same customer id can appear once for
			// each business.
			pendingStatements.add(sql);

			// BUSINESS FIELDS
			sql = "CREATE TABLE tbl_Biz_Fields ( "
					+ "bf_biz_id integer NOT NULL, "
					+ "bf_f_id integer NOT NULL, "
					+ "bf_req integer, "
					+ "bf_order integer, "
					+ "bf_type text(20,0), "
					+ "PRIMARY KEY(bf_biz_id,bf_f_id) "
					+ ")";
			// The key spans business and field id, so a business holds each field id at most once,
			// with its own required flag, order and type.
			pendingStatements.add(sql);
			// BUSINESS Administrators
			sql = "CREATE TABLE tbl_Biz_Admin ( "
					+ "ba_biz_id integer NOT NULL, "
					+ "ba_code integer, "
					+ "PRIMARY KEY(ba_biz_id,ba_code) "
					+ ")";
			// Both columns form the key, so a business can hold several distinct ba_code values
			// but not the same one twice.
			pendingStatements.add(sql);

			// These module rows exist before module_register is added; the column's default then
			// fills them with 0 until the two updates below set module 16 to 1 and module 7 to 2.
			pendingStatements
					.add("insert into tbl_module (modul_id,module_name) values (16,'Your Club')");
			pendingStatements
					.add("insert into tbl_module (modul_id,module_name) values (7,'Chat')");
			// SQLite allows adding a NOT NULL column only when a non-null default is supplied, and
			// DEFAULT 0 provides the value every existing row takes.
			pendingStatements
					.add("alter table tbl_module add column module_register integer DEFAULT 0 NOT NULL");
			pendingStatements
					.add("update tbl_module set module_register=1 where  modul_id=16");
			pendingStatements
					.add("update tbl_module set module_register=2 where  modul_id=7");
		}

		// A single insert; it is queued only when the stored version is below 3.6.
		if (dbVersion < 3.6) {
			pendingStatements
					.add("insert into tbl_module (modul_id,module_name) values (25,'Menu 2')");
		}

		if (dbVersion < 3.7) {
			pendingStatements
					.add("insert into tbl_module (modul_id,module_name) values (26,'Coupons')");
			// Added alongside the coupon table; later blocks keep appending theme columns to
			// tbl_favorites.
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_feel varchar(20)");

			// coupons
			sql = "CREATE TABLE tbl_coupons ("
					+ "cou_id integer,"
					+ "cou_biz_id integer,"
					+ "cou_type varchar, "
					+ "cou_laimed integer, "
					+ "cou_header text, "
					+ "cou_image varchar, "
					+ "cou_description text, "
					+ "cou_timeLeft varchar, "
					+ "cou_hours varchar, "
					+ "cou_disclaimer varchar, "
					+ "cou_fulldescription text, "
					+ "cou_terms varchar, "
					+ "cou_enddate date"
					+ ")";
			// The table is created without a key or index; the unique index over cou_id,
			// cou_biz_id and redeem_code arrives only in the block below 95, after redeem_code is
			// added in the block below 40.
			pendingStatements.add(sql);
		}

		// The language code column is added first, and the three updates then fill it by LNG_ID
		// for rows 1 to 3, leaving any other rows NULL.
		if (dbVersion < 3.8) {
			// Languages
			pendingStatements
					.add("alter table tbl_languges add column LNG_CODE varchar(3)");
			pendingStatements
					.add("update tbl_languges set LNG_CODE='en' where LNG_ID=1");
			pendingStatements
					.add("update tbl_languges set LNG_CODE='iw' where LNG_ID=2");
			pendingStatements
					.add("update tbl_languges set LNG_CODE='ru' where LNG_ID=3");

			// rate table
			sql = "CREATE TABLE tbl_rating ( rate_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, rate_biz_id integer, rate_score integer, rate_rating text )";
			// rate_id is assigned by AUTOINCREMENT, and the index queued right after makes
			// rate_biz_id unique, so each business can hold one rating row. Index names are global
			// to an SQLite database; bizid is requested again in the block below 4.04 with IF NOT
			// EXISTS.
			pendingStatements.add(sql);
			// INDEX
			pendingStatements
					.add("CREATE UNIQUE INDEX bizid ON tbl_rating(rate_biz_id)");

		}
		if (dbVersion < 4.01) {
			// settings
			pendingStatements
					.add("alter table tbl_settings add column USR_DISTANCE_TYPE integer DEFAULT 0 NOT NULL");
			// Both settings columns are NOT NULL, so each carries a default, 0 and 5 respectively,
			// that every existing settings row receives.
			pendingStatements
					.add("alter table tbl_settings add column USR_DISTANCE integer DEFAULT 5 NOT NULL");
			// categories Table
			pendingStatements.add("delete from tbl_category");
			// The table is emptied just before, so the fixed cat_id rows that follow replace the
			// previous contents instead of sitting beside them. Each row carries three names, one
			// per column in Hebrew, English and Russian.
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (1, 'אוכל ובילוי', 'Drink & Dine', 'Рестораны и кафе')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (2, 'אופנה ויופי', 'Beauty & Care', 'Здоровье и красота')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (3, 'אירועים', 'Events', 'Мероприятия')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (4, 'טיול ותיירות', 'Travel', 'Путешествия')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (5, 'בית וגן', 'Home & Garden', 'Для дома и сада')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (6, 'פנאי וקניות', 'Shop & Lifestyle', 'Покупки и стиль жизни')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (7, 'בלוגים', 'Pages & Blogs', 'Блоги')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (9, 'אמנים', 'Artists', 'Артисты')");
			// Ids 9 and 8 are inserted out of numeric order; only the values matter, since each
			// row names its cat_id explicitly.
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (8, 'ייעוץ ושירותים', 'Consulting & Services', 'Услуги и консалтинг')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (10, 'קהילה', 'Community', 'O\u0431\u0449\u0435\u0441\u0442\u0432\u043e')");
			pendingStatements
					.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (11, 'תקשורת', 'Media', 'Медиа')");
			// NOT NULL again requires the default; existing favorites get category 0.
			pendingStatements
					.add("alter table tbl_favorites add column biz_category_id integer DEFAULT 0 NOT NULL");

			// coupons add new data
			pendingStatements
					.add("alter table tbl_coupons add column cou_bizIcon varchar");
			// tbl_coupons exists by now, either from the block below 3.7 earlier in this same run
			// or from an earlier upgrade, so these alters have their table.
			pendingStatements
					.add("alter table tbl_coupons add column cou_cat_name varchar");
			// data for interaction
			pendingStatements
					.add("alter table tbl_coupons add column cou_long varchar");
			pendingStatements
					.add("alter table tbl_coupons add column cou_lati varchar");
			pendingStatements
					.add("alter table tbl_coupons add column cou_call varchar");
			pendingStatements
					.add("alter table tbl_coupons add column cou_sms varchar");
			pendingStatements
					.add("alter table tbl_coupons add column cou_email varchar");
			pendingStatements
					.add("alter table tbl_coupons add column cou_bizShortName varchar");

			// like table
			sql = "CREATE TABLE tbl_like ( like_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, like_record_id integer, like_score integer)";
			// Same pattern as tbl_rating: an AUTOINCREMENT key plus a unique index, queued next,
			// on the record id, so each record holds at most one like row.
			pendingStatements.add(sql);
			// INDEX
			pendingStatements
					.add("CREATE UNIQUE INDEX recordid ON tbl_like(like_record_id)");

		}

		// Runs after the tbl_Fields seed, so f_id 13 is the cust_email row. The label is written
		// as the text '37' into an integer column, which SQLite's integer affinity stores as the
		// number 37.
		if (dbVersion < 4.02) {
			pendingStatements
					.add("update tbl_Fields set f_label_id='37' where f_id=13");
		}

		// A single module insert for stored versions below 4.03.
		if (dbVersion < 4.03) {
			pendingStatements
					.add("insert into tbl_module (modul_id,module_name) values (27,'Tutorials')");
		}

		// The largest early block: theme columns on tbl_favorites, a new actions table,
		// deduplicated ratings and a rebuilt tbl_mod_data.
		if (dbVersion < 4.04) {
			// New theme adjustments
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_bckg_type varchar");
			// Each of these theme columns is declared varchar with no default, so existing
			// favorites hold NULL in all of them until new values are written.
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_tabbar_type varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_shade_type varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_navbar_type varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_sidebar_type varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_magic_type varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_shadow_alpha varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_icon_type varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_color1 varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_color2 varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_color3 varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_color4 varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_color5 varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_color6 varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_theme_color7 varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_layout varchar");

			// new business actions table
			sql = "CREATE TABLE tbl_Biz_actions ( "
					+ "ba_biz_id integer NOT NULL, "
					+ "ba_id integer NOT NULL, "
					+ "ba_index integer, "
					+ "ba_label varchar, "
					+ "ba_icon varchar, "
					+ "ba_function varchar,"
					+ "ba_info varchar, "
					+ "ba_bool1 integer, "
					+ "ba_bool2 integer, "
					+ "ba_bool3 integer, "
					+ "ba_bool4 integer, "
					+ "PRIMARY KEY(ba_biz_id,ba_id) "
					+ ")";
			// The key spans business and action id; the block below 195 rebuilds this table with
			// ba_info added to the key and a new ba_row_id column.
			pendingStatements.add(sql);

			// remove duplicate ratings before creating the unique index
			pendingStatements
					.add("delete from tbl_rating where rate_id not in ( select min(rate_id) from tbl_rating group by rate_biz_id )");
			// IF NOT EXISTS lets this statement succeed both when the block below 3.8 already
			// built bizid in this run or an earlier one and when it did not.
			pendingStatements
					.add("CREATE UNIQUE INDEX IF NOT EXISTS bizid ON tbl_rating(rate_biz_id)");

			// mod data control fields
			pendingStatements
					.add("alter table tbl_mod_data add column md_next_view varchar");
			// The four md_ columns added here must exist before the rebuild further down, because
			// its INSERT ... SELECT names them on tbl_mod_data; without them the copy statement
			// would fail.
			pendingStatements
					.add("alter table tbl_mod_data add column md_type varchar");
			pendingStatements
					.add("alter table tbl_mod_data add column md_bool1 integer");
			pendingStatements
					.add("alter table tbl_mod_data add column md_bool2 integer");
			// main menu view type
			pendingStatements
					.add("alter table tbl_favorites add column biz_mainmenu_view_type varchar");

			// rebuild dynamic modules data table
			sql = "CREATE TABLE tbl_mod_data_temp ("
					+ "md_row_id integer ,"
					+ "md_biz_id integer,"
					+ "md_mod_id integer,"
					+ "md_level_no integer,"
					+ "md_parent integer,"
					+ "md_index integer,"
					+ "md_icon varchar,"
					+ "md_head varchar,"
					+ "md_desc varchar,"
					+ "md_loc varchar,"
					+ "md_date date,"
					+ "md_info text,"
					+ "md_score integer,"
					+ "md_price float,"
					+ "biz_level_img varchar, "
					+ "cnt integer, "
					+ "md_next_view varchar, "
					+ "md_type varchar, "
					+ "md_bool1 integer, " + "md_bool2 integer)";
			// SQLite's ALTER TABLE cannot redefine an existing table, so the table is rebuilt in
			// four queued steps: create a copy with the full column list, copy the rows, drop the
			// original and rename the copy. The rebuilt table carries only what is declared here.
			pendingStatements.add(sql);

			sql = "INSERT INTO tbl_mod_data_temp "
					+ "(md_row_id ,md_biz_id,md_mod_id,md_level_no,md_parent,md_index,md_icon,md_head,md_desc,md_loc,md_date,md_info,md_score,md_price,biz_level_img, cnt, md_next_view, md_type, md_bool1, md_bool2) "
					+ "SELECT md_row_id ,md_biz_id,md_mod_id,md_level_no,md_parent,md_index,md_icon,md_head,md_desc,md_loc,md_date,md_info,md_score,md_price,biz_level_img, cnt, md_next_view, md_type, md_bool1, md_bool2 "
					+ "FROM tbl_mod_data";
			// Column lists are spelled out on both sides, so each value lands by name regardless
			// of column order in either table.
			pendingStatements.add(sql);

			// Queued after the copy; the order create, copy, drop, rename is what keeps the rows,
			// and dropping first would lose them.
			pendingStatements.add("DROP TABLE tbl_mod_data");

			// After the rename, later blocks address the rebuilt table as tbl_mod_data, for
			// example the alters in the blocks below 80, 285 and 286.
			pendingStatements
					.add("ALTER TABLE tbl_mod_data_temp RENAME TO tbl_mod_data");

			// push
			sql = "CREATE TABLE tbl_push ("
					+ "push_id integer, "
					+ "push_biz_id integer"
					+ ")";
			// A bare two-column table; later blocks add columns to it, and the block below 280
			// drops and recreates it with all of them.
			pendingStatements.add(sql);

			// biz langage
			pendingStatements
					.add("alter table tbl_favorites add column biz_lang_code varchar");

			// theme files
			sql = "CREATE TABLE tbl_theme_files ( tf_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, tf_file_name varchar)";
			// tf_id is assigned by AUTOINCREMENT and tf_file_name has no unique constraint, so
			// every insert of a name, including names inserted again in later blocks, adds another
			// row.
			pendingStatements.add(sql);

			// FILES
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('new_background.jpg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('magicmenu_background.jpg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('tabbar_background.png')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('tabbar_shade.png')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('navbar_background.png')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('sidemenu_background.png')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('home.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('left.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('close.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('right.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('list.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('sms.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('call.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('install.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('uninstall.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('mail.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('map.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('club.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('rate.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('share.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('play.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('pause.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('volume_play.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('volume_pause.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('clock.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('add.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('dots.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('info.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('admin.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('cuticon.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('upgrade.svg')");

		}
		// The thresholds jump from 4.04 to 31.0, so a stored version anywhere from 4.04 up to
		// below 31 collects this block and all later ones. The two theme names below also appear
		// in the 4.04 block, so a database passing both in one run ends up with each twice.
		if (dbVersion < 31.0) {

			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('dots.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");

			// event
			sql = "CREATE TABLE tbl_events ( "
					+ "meet_id varchar NOT NULL, "
					+ "meet_biz_id integer NOT NULL, "
					+ "meet_emp_id integer , "
					+ "meet_emp_name varchar, "
					+ "meet_type_id integer, "
					+ "meet_type_name varchar, "
					+ "meet_start_timestamp varchar, "
					+ "meet_end_timestamp varchar,"
					+ "meet_cust_name varchar, "
					+ "PRIMARY KEY(meet_id,meet_biz_id) ) ";
			// The key is meet_id plus meet_biz_id; the block below 111 rebuilds the table with
			// meet_secondary_id added to that key.
			pendingStatements.add(sql);

			// Called while the list is still being built, so the reset happens before any
			// statement executes and whether or not those statements later succeed.
			AppSettings.reset(true);
		}

		// Payment and coupon columns, followed by more theme file rows.
		if (dbVersion < 40.0) {
			// coupons
			pendingStatements
					.add("alter table tbl_coupons add column price float");
			pendingStatements
					.add("alter table tbl_coupons add column vat float");
			// SQLite treats the COLUMN keyword as optional, so add item_id and add column price
			// behave the same way.
			pendingStatements
					.add("alter table tbl_coupons add item_id integer");

			// settings column
			pendingStatements
					.add("alter table tbl_settings add column USR_CVV varchar");
			pendingStatements
					.add("alter table tbl_settings add column USR_CC varchar");
			pendingStatements
					.add("alter table tbl_settings add column USR_TOKEN varchar");
			pendingStatements
					.add("alter table tbl_settings add column USR_PAYMENT_TYPE varchar");

			// zooz
			pendingStatements
					.add("alter table tbl_favorites add column biz_zooz_app_key varchar");
			pendingStatements
					.add("alter table tbl_favorites add column biz_zooz_unique_id varchar");
			pendingStatements
					.add("alter table tbl_favorites add column owner_zooz_merchant_id varchar");

			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('yelp_camera.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('twitter_retweet.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('twitter_fav.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('instagram_like.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('facebook_like.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('combo_feed.svg')");

			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('triangle.svg')");
			// redeem_code must exist before the unique index over cou_id, cou_biz_id and
			// redeem_code is created in the block below 95.
			pendingStatements
					.add("alter table tbl_coupons add redeem_code varchar");
			pendingStatements
					.add("alter table tbl_coupons add redeem_date varchar");

		}

		// Push table changes, more theme files, cart and order tables, and shipping columns for
		// customers.
		if (dbVersion < 50.0) {
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('settings.svg')");

			// Existing push rows are deleted first so the unique index on push_id and push_biz_id
			// below cannot fail on repeated pairs.
			pendingStatements.add("delete from tbl_push");
			pendingStatements
					.add("alter table tbl_push add push_html varchar");
			pendingStatements
					.add("alter table tbl_push add push_message varchar");
			pendingStatements
					.add("alter table tbl_push add push_open_time varchar");
			pendingStatements
					.add("alter table tbl_push add push_sent_time varchar");
			pendingStatements
					.add("alter table tbl_push add push_in_server varchar");
			pendingStatements
					.add("alter table tbl_push add push_header varchar");
			// This index is named master, and the block below 301 uses the same name for
			// tbl_friends. SQLite index names are database-wide; the block below 280 drops
			// tbl_push, which drops this index with it and frees the name before that later block
			// runs.
			pendingStatements
					.add("CREATE UNIQUE INDEX master ON tbl_push(push_id,push_biz_id)");

			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('search.svg')");
			pendingStatements
					.add("INSERT INTO tbl_theme_files (tf_file_name) values ('cart.svg')");

			pendingStatements
					.add("alter table tbl_favorites add column ess_currency varchar");
			pendingStatements
					.add("alter table tbl_favorites add column ess_currency_symbol varchar");
			pendingStatements
					.add("alter table tbl_favorites add column ess_tax varchar");

			// new tbl_cart
			sql = "CREATE TABLE tbl_cart ( "
					+ "cart_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "cart_biz_id integer, "
					+ "cart_product_id integer, "
					+ "cart_sku text, "
					+ "cart_description text, "
					+ "cart_price text, "
					+ "cart_currency text, "
					+ "cart_quantity text, "
					+ "cart_variant_text text, "
					+ "cart_variant_id text, "
					+ "cart_picture text" + ")";
			// Created with its base columns and then widened by the alters that follow within this
			// same block.
			pendingStatements.add(sql);

			// DEFAULT 0 fills cart_order_id for rows already in the table and for later inserts
			// that leave it out.
			pendingStatements
					.add("alter table tbl_cart add cart_order_id integer DEFAULT 0");
			pendingStatements
					.add("alter table tbl_cart add cart_item_type varchar");
			pendingStatements
					.add("alter table tbl_cart add cart_product_name varchar");
			pendingStatements
					.add("alter table tbl_cart add cart_discount varchar");
			pendingStatements
					.add("alter table tbl_cart add cart_vat varchar");
			pendingStatements
					.add("alter table tbl_cart add cart_item_id varchar");

			// Shipping address columns for customers, all varchar and NULL for existing rows.
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_name varchar");
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_address1 varchar");
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_address2 varchar");
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_country varchar");
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_state varchar");
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_zip varchar");
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_phone varchar");
			pendingStatements
					.add("alter table tbl_Customers add cust_ship_city varchar");
			
			//coupons
			pendingStatements
			.add("alter table tbl_cart add cart_to_ship varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_cuponClaimed varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_cuponType varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_timeLeft varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_hours varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_disclaimer varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_full_description varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_terms varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_enddate varchar");
			pendingStatements
			.add("alter table tbl_cart add cart_variant_full_text varchar");

			// Shipping fields here use the ord_sip_ prefix. The pair ord_server_id and ord_biz_id
			// gets its unique index only in the block below 90.
			sql = "CREATE TABLE tbl_orders ("
					+ "ord_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "ord_biz_id integer," + "ord_server_id integer,"
					+ "ord_date varchar," + "ord_sub_total varchar,"
					+ "ord_vat varchar," + "ord_total varchar,"
					+ "ord_status varchar," + "ord_status_date varchar,"
					+ "ord_paymentMethodType varchar,"
					+ "ord_paymentMethodLast4Digits varchar,"
					+ "ord_paymentStatus varchar," + "ord_sip_name varchar,"
					+ "ord_sip_country varchar," + "ord_sip_state varchar,"
					+ "ord_sip_city varchar," + "ord_sip_address1 varchar,"
					+ "ord_sip_address2 varchar," + "ord_sip_zip varchar,"
					+ "ord_sip_phone varchar"+")";
			pendingStatements.add(sql);
		}
		// Shares the 50.0 threshold with the block above, so it is collected in exactly the same
		// cases, right after that block.
		if (dbVersion < 50.0) {
			pendingStatements
					.add("alter table tbl_Chat add msg_cust_pic varchar");
		}
		// Engagement tables, navigation items, and a settings reset plus cache clearing for most
		// users.
		if (dbVersion < 60.0) {
			sql = "CREATE TABLE tbl_engagement ("
					+ "eng_id integer, "
					+ "eng_biz_id integer, "
					+ "eng_title text, "
					+ "eng_text text, "
					+ "eng_type text, " 
					+ "eng_symbol text, " 
					+ "eng_regular_title text, " 
					+ "eng_regular_text text, " 
					+ "eng_regular_selector text, "
					+ "eng_action_selector text, " 
					+ "eng_is_pressed integer, "
					+ "eng_size text, " 
					+ "eng_entity_type text, "
					+ "eng_entity_id integer);";
			// The trailing semicolon is inside the single statement text handed to execute, as in
			// the next two CREATE statements.
			pendingStatements.add(sql);

			sql = "CREATE TABLE tbl_eng_params ("
					+ "param_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "param_eng_id integer, " 
					+ "param_name text, "
					+ "param_value text);";
			pendingStatements.add(sql);
			
			sql = "CREATE TABLE tbl_biz_nav_items (" +
			 		"bnv_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			 		"bnv_biz_id integer, "+
			        "bnv_index text, " +
					"bnv_name text, " + 
			 		"bnv_icon text, " +
					"bnv_mod_id text, " + 
			        "bnv_selector text, " + 
					"bnv_view_type text);";

			pendingStatements.add(sql);
			// Reset again in the block below 61, so a database below 60 triggers the reset and the
			// cache clearing twice in one build.
			AppSettings.reset(true);
			// userId is compared as text from the toString in runUpgrade; for "0" or "2" no files
			// are deleted here.
			if(!userId.equals("0") && !userId.equals("2")){
				clearAllCachedFiles();
			}
		}
		// Repeats only the reset and conditional cache clearing, with no SQL, for stored versions
		// from 60 up to below 61.
		if(dbVersion < 61.0){
			AppSettings.reset(true);
			if(!userId.equals("0") && !userId.equals("2")){
				clearAllCachedFiles();
			}
		}
		// Like the other file work, this clearing runs while the list is built, before any SQL.
		// The block also adds meet_emp_pic to tbl_events, which the events rebuild below 111 later
		// copies by name.
		if(dbVersion < 80.0){
			// false keeps the per-user business images and clears only the module images and the
			// files in theme subfolders.
			clearCachedFiles(false);
			//mod data
			pendingStatements.add("alter table tbl_mod_data add column md_first_img varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_albums varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_photos varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_link varchar");
			
			//employees
			pendingStatements.add("alter table tbl_events add column meet_emp_pic varchar");
			
			//Loyalty
			sql = "CREATE TABLE tbl_loyalty ("
					+"lo_card_id varchar, "
					+"lo_biz_id varchar,"
					+"lo_image varchar, "
					+"lo_header varchar, "
					+"lo_description varchar, "
					+"lo_program_type varchar, "
					+"lo_stamp_type varchar, "
					+"lo_stamp_number varchar, "
					+"lo_reward_type varchar, "
					+"lo_reward_number varchar, "
					+"lo_valid_from varchar, "
					+"lo_valid_to varchar, "
					+"lo_disclaimer varchar, "
					+"lo_customer_card_id varchar, "
					+"lo_stamps varchar"
					+")";
			// The loyalty table is created without a primary key; uniqueness comes only from the
			// index queued next.
			pendingStatements.add(sql);
			
			// Unique on card id and customer card id together; the block below 266 drops this
			// index and recreates it on lo_card_id alone.
			pendingStatements.add("CREATE UNIQUE INDEX loyalty_main ON tbl_loyalty(lo_card_id,lo_customer_card_id)");
			
			//calendar for biz
			pendingStatements.add("alter table tbl_favorites add column biz_cal_def_employee varchar");
			// Calendar defaults stored per favorite business as varchar, NULL for existing rows.
			pendingStatements.add("alter table tbl_favorites add column biz_cal_def_meeting varchar");
			
			//cart
			pendingStatements.add("alter table tbl_cart add old_price varchar");
		
			//order shipping
			pendingStatements.add("alter table tbl_orders add ord_SippingPrice varchar");
			// Shipping details for orders, added one column per statement as SQLite requires.
			pendingStatements.add("alter table tbl_orders add ord_ShippingTypeID varchar");
			pendingStatements.add("alter table tbl_orders add ord_ShippingTypeName varchar");
			pendingStatements.add("alter table tbl_orders add ord_ShippingTypeDays varchar");
			
			//insert theme files.
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('1.svg')");
			// Numbered and module icon files; each insert adds one row to tbl_theme_files whatever
			// rows already exist.
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('2.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('3.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('4.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('5.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('6.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('7.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('8.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('9.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('accordeon_arrow.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('add_to_cart.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('arrow_up.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('audio_pause.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('audio_play.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('claim.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('content.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('credits.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('facebook.png')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('favorite.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('filter.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('google_add.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('google_plus.png')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('instagram.png')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('link.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod0.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod1.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod17.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod19.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod2.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod23.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod24.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod25.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod26.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod27.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod3.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod31.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod4.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod6.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod7.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod9.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('pencil.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('prize.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('quote_left.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('quote_right.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('retweet.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('save_to_cart.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('send.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('stamp.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('stampouter.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('tweeter.png')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('utilities.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('video_feed_play.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('video_placeholder.png')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('video_player_maximize.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('video_player_minimize.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('video_player_pause.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('video_player_play.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('yelp.png')");
		}
		// Benefits table, loyalty and order columns, two theme files and a country row removal.
		if(dbVersion < 90.0){
			//benefits
			pendingStatements.add("CREATE TABLE tbl_benefits ("
					+"bn_id integer, "
					+"bn_biz_id integer, "
					+"bn_type varchar, "
					+"bn_date varchar)");
			// SQLite index names must be unique across the database, so each index in this class
			// carries its own name, here bn_master for the benefit and business pair.
			pendingStatements.add("CREATE UNIQUE INDEX bn_master ON tbl_benefits(bn_id,bn_biz_id)");
			
			//loyalty enhancements
			pendingStatements.add("alter table tbl_loyalty add lo_bn_id integer");
			// New loyalty columns are NULL for existing cards.
			pendingStatements.add("alter table tbl_loyalty add lo_customer_card_redeemed varchar");
			pendingStatements.add("alter table tbl_loyalty add lo_customer_card_code varchar");
			
			//unique order key and new order columns
			pendingStatements.add("CREATE UNIQUE INDEX order_master ON tbl_orders(ord_server_id,ord_biz_id)");
			// The unique order index just queued covers ord_server_id and ord_biz_id; CREATE
			// UNIQUE INDEX fails in SQLite when existing rows already repeat a pair. The columns
			// that follow are appended after it.
			pendingStatements.add("alter table tbl_orders add ord_long_id varchar");
			pendingStatements.add("alter table tbl_orders add ord_status_name varchar");
			pendingStatements.add("alter table tbl_orders add ord_currency varchar");
			pendingStatements.add("alter table tbl_orders add ord_products varchar");
			
			//add needed theme files
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('error.svg')");
			// Second of the two theme files queued in this block.
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('done.svg')");
			
			//delete country 244
			pendingStatements.add("delete FROM Country where country_id=244");
			
		}
		// redeem_code was added in the block below 40, so all three indexed columns exist by this
		// point.
		if(dbVersion < 95.0){
			//redeemable coupons
			pendingStatements.add("CREATE UNIQUE INDEX coup_master ON tbl_coupons(cou_id,cou_biz_id,redeem_code)");
		}

		// Lookup tables for time zones, text direction and calendar times, then customer and push
		// columns.
		if(dbVersion <110.0){
			//time zones
			pendingStatements.add("CREATE TABLE tbl_time_zone (tz_id text,tz_name text)");
			// tz_id holds the UTC offset in hours as text, including half hours such as '-3.5' and
			// '5.5'.
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-11', 'Samoa Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-10', 'Hawaiian Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-9', 'Alaskan Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-8', 'Pacific Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-7', 'Mountain Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-6', 'Central Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-5', 'Eastern Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-4', 'Atlantic Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-3.5', 'Newfoundland and Labrador Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-3', 'E. South America Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-2', 'Mid-Atlantic Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-1', 'Azores Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('0', 'UTC')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('1', 'Central Europe Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('2', 'E. Europe Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('3', 'E. Africa Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('3.5', 'Iran Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('4', 'Arabian Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('4.5', 'Transitional Islamic State of Afghanistan Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('5', 'West Asia Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('5.5', 'India Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('6', 'Central Asia Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('6.5', 'Myanmar Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('7', 'North Asia Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('8', 'China Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('9', 'Korea Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('10', 'E. Australia Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('11', 'Central Pacific Standard Time')");
			// Offsets 11 and 11.5 carry the same name; tz_id has no key or index, so repeated
			// values in either column are accepted.
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('11.5', 'Central Pacific Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('12', 'New Zealand Standard Time')");
			pendingStatements.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('13', 'Tonga Standard Time')");
			//dir
			pendingStatements.add("CREATE TABLE tbl_dir (d_id text,d_name text)");
			// Two text-direction rows keyed by the strings 'ltr' and 'rtl'.
			pendingStatements.add("INSERT INTO tbl_dir (d_id, d_name) VALUES ('ltr', 'Left to Right')");
			pendingStatements.add("INSERT INTO tbl_dir (d_id, d_name) VALUES ('rtl', 'Right to Left')");
			
			//hours table
			pendingStatements.add("CREATE TABLE calendar_hours (hour_id INTEGER PRIMARY KEY,hour_name TEXT)");
			// 288 rows, one per five minutes of a day: hour_id n holds the time (n - 1) * 5
			// minutes after midnight, so id 13 is 60 minutes, '01:00', and id 288 is 1435 minutes,
			// '23:55'.
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (1, '00:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (2, '00:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (3, '00:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (4, '00:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (5, '00:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (6, '00:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (7, '00:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (8, '00:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (9, '00:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (10, '00:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (11, '00:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (12, '00:55')");

			// Each group of twelve rows covers one hour, and hour h starts at id 12 * h + 1, for
			// example 13 for 01:00 and 145 for 12:00.
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (13, '01:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (14, '01:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (15, '01:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (16, '01:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (17, '01:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (18, '01:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (19, '01:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (20, '01:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (21, '01:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (22, '01:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (23, '01:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (24, '01:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (25, '02:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (26, '02:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (27, '02:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (28, '02:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (29, '02:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (30, '02:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (31, '02:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (32, '02:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (33, '02:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (34, '02:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (35, '02:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (36, '02:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (37, '03:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (38, '03:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (39, '03:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (40, '03:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (41, '03:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (42, '03:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (43, '03:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (44, '03:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (45, '03:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (46, '03:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (47, '03:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (48, '03:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (49, '04:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (50, '04:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (51, '04:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (52, '04:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (53, '04:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (54, '04:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (55, '04:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (56, '04:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (57, '04:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (58, '04:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (59, '04:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (60, '04:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (61, '05:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (62, '05:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (63, '05:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (64, '05:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (65, '05:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (66, '05:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (67, '05:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (68, '05:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (69, '05:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (70, '05:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (71, '05:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (72, '05:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (73, '06:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (74, '06:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (75, '06:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (76, '06:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (77, '06:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (78, '06:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (79, '06:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (80, '06:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (81, '06:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (82, '06:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (83, '06:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (84, '06:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (85, '07:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (86, '07:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (87, '07:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (88, '07:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (89, '07:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (90, '07:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (91, '07:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (92, '07:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (93, '07:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (94, '07:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (95, '07:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (96, '07:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (97, '08:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (98, '08:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (99, '08:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (100, '08:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (101, '08:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (102, '08:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (103, '08:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (104, '08:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (105, '08:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (106, '08:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (107, '08:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (108, '08:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (109, '09:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (110, '09:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (111, '09:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (112, '09:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (113, '09:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (114, '09:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (115, '09:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (116, '09:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (117, '09:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (118, '09:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (119, '09:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (120, '09:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (121, '10:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (122, '10:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (123, '10:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (124, '10:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (125, '10:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (126, '10:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (127, '10:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (128, '10:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (129, '10:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (130, '10:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (131, '10:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (132, '10:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (133, '11:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (134, '11:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (135, '11:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (136, '11:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (137, '11:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (138, '11:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (139, '11:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (140, '11:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (141, '11:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (142, '11:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (143, '11:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (144, '11:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (145, '12:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (146, '12:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (147, '12:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (148, '12:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (149, '12:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (150, '12:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (151, '12:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (152, '12:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (153, '12:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (154, '12:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (155, '12:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (156, '12:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (157, '13:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (158, '13:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (159, '13:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (160, '13:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (161, '13:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (162, '13:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (163, '13:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (164, '13:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (165, '13:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (166, '13:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (167, '13:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (168, '13:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (169, '14:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (170, '14:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (171, '14:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (172, '14:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (173, '14:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (174, '14:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (175, '14:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (176, '14:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (177, '14:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (178, '14:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (179, '14:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (180, '14:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (181, '15:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (182, '15:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (183, '15:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (184, '15:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (185, '15:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (186, '15:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (187, '15:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (188, '15:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (189, '15:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (190, '15:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (191, '15:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (192, '15:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (193, '16:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (194, '16:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (195, '16:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (196, '16:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (197, '16:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (198, '16:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (199, '16:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (200, '16:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (201, '16:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (202, '16:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (203, '16:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (204, '16:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (205, '17:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (206, '17:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (207, '17:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (208, '17:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (209, '17:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (210, '17:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (211, '17:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (212, '17:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (213, '17:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (214, '17:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (215, '17:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (216, '17:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (217, '18:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (218, '18:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (219, '18:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (220, '18:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (221, '18:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (222, '18:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (223, '18:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (224, '18:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (225, '18:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (226, '18:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (227, '18:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (228, '18:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (229, '19:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (230, '19:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (231, '19:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (232, '19:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (233, '19:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (234, '19:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (235, '19:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (236, '19:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (237, '19:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (238, '19:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (239, '19:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (240, '19:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (241, '20:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (242, '20:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (243, '20:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (244, '20:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (245, '20:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (246, '20:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (247, '20:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (248, '20:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (249, '20:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (250, '20:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (251, '20:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (252, '20:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (253, '21:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (254, '21:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (255, '21:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (256, '21:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (257, '21:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (258, '21:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (259, '21:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (260, '21:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (261, '21:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (262, '21:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (263, '21:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (264, '21:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (265, '22:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (266, '22:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (267, '22:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (268, '22:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (269, '22:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (270, '22:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (271, '22:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (272, '22:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (273, '22:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (274, '22:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (275, '22:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (276, '22:55')");

			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (277, '23:00')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (278, '23:05')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (279, '23:10')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (280, '23:15')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (281, '23:20')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (282, '23:25')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (283, '23:30')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (284, '23:35')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (285, '23:40')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (286, '23:45')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (287, '23:50')");
			pendingStatements.add("insert into calendar_hours (hour_id, hour_name) VALUES (288, '23:55')");
			//customers
			pendingStatements.add("alter table tbl_Customers add cust_last_seen varchar");
			// Customer columns added as varchar and NULL for existing customers.
			pendingStatements.add("alter table tbl_Customers add new_messages varchar");
			
			//push
			pendingStatements.add("alter table tbl_push add push_type varchar");
			// tbl_push gains these columns here, and the rebuild in the block below 280 lists them
			// again so they remain after that drop.
			pendingStatements.add("alter table tbl_push add push_external_id varchar");
			pendingStatements.add("alter table tbl_push add push_level varchar");
			pendingStatements.add("alter table tbl_push add push_mod_id varchar");
			pendingStatements.add("alter table tbl_push add push_view_android varchar");
		}
		// Rebuilds tbl_events to widen its key. Rows copied from the old table all get
		// meet_secondary_id 0, so each old meet_id and meet_biz_id pair stays unique under the new
		// three-column key.
		if(dbVersion < 111.0){
			// event
			sql = "CREATE TABLE tbl_events_copy ( "
					+ "meet_id varchar NOT NULL,"
					+ "meet_secondary_id integer NOT NULL, "
					+ "meet_biz_id integer NOT NULL,"
					+ "meet_emp_pic varchar, "
					+ "meet_emp_id integer , "
					+ "meet_emp_name varchar, "
					+ "meet_type_id integer, "
					+ "meet_type_name varchar, "
					+ "meet_start_timestamp varchar, "
					+ "meet_end_timestamp varchar,"
					+ "meet_cust_name varchar, "
					+ "PRIMARY KEY(meet_id,meet_secondary_id,meet_biz_id) ) ";
			// The copy is created first under a temporary name so the old table stays readable for
			// the INSERT ... SELECT.
			pendingStatements.add(sql);
			// meet_emp_pic in the SELECT needs the column added in the block below 80; both column
			// lists are explicit, so values land by name and the literal 0 fills
			// meet_secondary_id.
			sql = "INSERT INTO tbl_events_copy (meet_id,meet_secondary_id, meet_biz_id,meet_emp_pic , meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp ,meet_cust_name) " +
					"SELECT meet_id,0, meet_biz_id,meet_emp_pic, meet_emp_id, meet_emp_name, meet_type_id, meet_type_name, meet_start_timestamp, meet_end_timestamp ,meet_cust_name " +
					"FROM tbl_events";
			pendingStatements.add(sql);
			// Dropped only after the copy is queued, then the copy takes the original name so
			// later blocks can keep using tbl_events.
			pendingStatements.add("DROP TABLE tbl_events");
			pendingStatements.add("ALTER TABLE tbl_events_copy RENAME TO tbl_events");
		}
		
		// Two unrelated columns, one on favorites and one on orders.
		if(dbVersion <150.0){
			pendingStatements.add("alter table tbl_favorites add column accept_cash varchar");
			pendingStatements.add("alter table tbl_orders add ord_comments varchar");
		}

		// Theme files, a module column, and new personal zone, pay request and document tables.
		if(dbVersion <160.0){
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('32.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod32.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod8.svg')");
			
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('adddoc.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('attach.svg')");

			// bm_row_id is added without a default, so existing module rows hold NULL.
			pendingStatements.add("alter table tbl_biz_module add bm_row_id integer");
			
			//personal zone
			pendingStatements.add("CREATE TABLE tbl_personl_zone ("
					+"pz_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+"pz_biz_id integer, "
					+"pz_type varchar, "
					+"pz_label varchar"
					+")");
			
			//payrequest
			pendingStatements.add("CREATE TABLE tbl_pay_request ("
					+"ord_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+"ord_biz_id integer,"
					+"ord_cust_id varchar,"
					+"ord_server_id integer,"
					+"ord_date varchar,"
					+"ord_due_date varchar," 
					+"ord_title varchar," 
					+"ord_sub_total varchar," 
					+"ord_vat varchar,"
					+"ord_total varchar,"
					+"ord_paymentMethodType varchar,"
					+"ord_paymentMethodLast4Digits varchar,"
					+"ord_paymentStatus varchar,"
					+"ord_long_id varchar,"
					+"ord_currency varchar,"
					+"ord_products varchar"
					+")");
			
			// Same rule as order_master on tbl_orders, applied to pay requests: one row per server
			// id and business.
			pendingStatements.add("CREATE UNIQUE INDEX request_master ON tbl_pay_request(ord_server_id,ord_biz_id)");
			
			// A single theme file queued between the pay request and document tables.
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('12.svg')");
			
			//documents
			pendingStatements.add("CREATE TABLE tbl_documents ("
					+"do_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+"do_biz_id integer,"
					+"do_cust_id varchar,"
					+"do_server_id integer,"
					+"do_date varchar,"
					+"do_send_date varchar,"
					+"do_receive_date varchar,"
					+"do_type varchar,"
					+"do_title varchar," 
					+"do_url varchar,"
					+"do_added_by varchar,"
					+"do_local_path varchar, "
					+"do_external_id integer, "
					+"do_view varchar,"
					+"do_form_id integer)");
			
			// One document row per server id and business; do_id remains each row's own
			// AUTOINCREMENT key.
			pendingStatements.add("CREATE UNIQUE INDEX documents_master ON tbl_documents(do_server_id,do_biz_id)");
			
		}
		
		// A single customer column for stored versions below 185.
		if(dbVersion < 185.0){
			//add validated phone number
			pendingStatements.add("alter table tbl_Customers add valid_phone varchar");
		}
		
		// Two favorites columns, NULL for existing rows.
		if(dbVersion < 190.0){
			//add payment switch, and geo push
			pendingStatements.add("alter table tbl_favorites add column accept_payments varchar");
			pendingStatements.add("alter table tbl_favorites add column biz_has_geo_push varchar");
		}
		
		// The existing table is renamed first so the new one can be created under the original
		// name while the old rows stay readable for the copy.
		if(dbVersion < 195.0){
			//rebuild business actions with a row id and a wider key
			pendingStatements.add("ALTER TABLE tbl_Biz_actions RENAME TO old_tbl_Biz_actions");
			// ba_info joins the key, so one business can now hold the same ba_id several times
			// with different ba_info values.
			sql = "CREATE TABLE tbl_Biz_actions ( " 
					+ "ba_biz_id integer NOT NULL, " 
					+ "ba_id integer NOT NULL, " 
					+ "ba_index integer, " 
					+ "ba_label varchar, " 
					+ "ba_icon varchar, " 
					+ "ba_function varchar," 
					+ "ba_info varchar, " 
					+ "ba_bool1 integer, " 
					+ "ba_bool2 integer, " 
					+ "ba_bool3 integer, " 
					+ "ba_bool4 integer, " 
					+ "ba_row_id integer, " 
					+ "PRIMARY KEY(ba_biz_id,ba_id,ba_info)" 
					+ ")";
			// Queued between the rename and the copy, so the copy finds its target table.
			pendingStatements.add(sql);
			// The columns are named explicitly, so the old rows are copied by name and the new
			// ba_row_id column is left empty.
			pendingStatements.add("INSERT INTO tbl_Biz_actions (ba_biz_id, ba_id, ba_index, ba_label, ba_icon, ba_function, ba_info, ba_bool1, ba_bool2, ba_bool3, ba_bool4) "
					+ "SELECT ba_biz_id, ba_id, ba_index, ba_label, ba_icon, ba_function, ba_info, ba_bool1, ba_bool2, ba_bool3, ba_bool4 FROM old_tbl_Biz_actions");
			// Dropped only after the copy, so by then every old row has been moved into the new
			// table.
			pendingStatements.add("DROP TABLE old_tbl_Biz_actions");
		}
		
		// Integer thresholds from here on compare as doubles, so a stored 260.0 is not below 260
		// and skips this block.
		if(dbVersion < 260){
			//theme files and membership table
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod25.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod27.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod18.svg')");
			// mem_biz_id alone is the key, so each business holds at most one membership row.
			pendingStatements.add("CREATE TABLE tbl_membership (" 
					+ "mem_biz_id integer NOT NULL," 
					+ "mem_total_points integer," 
					+ "mem_current_points integer," 
					+ "mem_current_level integer," 
					+ "mem_membership_name text(100,0)," 
					+ "mem_membership_color text(10,0)," 
					+ "mem_membership_text_color text(10,0)," 
					+ "mem_membership_benefits text," 
					+ "mem_next_membership_name text(100,0)," 
					+ "mem_next_membership_point_left integer," 
					+ "PRIMARY KEY(mem_biz_id)" 
					+ ")");
		}

		// Two theme files for stored versions below 261.
		if(dbVersion <261){
			//theme files
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod14.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod33.svg')");
		}

		// Wish list table, its unique index and a push column.
		if(dbVersion <265){
			//wish list
			pendingStatements.add("CREATE TABLE tbl_wish_list (" +
					"wl_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, " +
					"wl_biz_id integer NOT NULL, " +
					"wl_mod_id integer NOT NULL, " +
					"wl_row_id integer NOT NULL, " +
					"wl_level_id integer NOT NULL," +
					"wl_title varchar," +
					"wl_img varchar," +
					"wl_label varchar)");
			// A product can appear once per business, module and row id; wl_id remains the row's
			// own key.
			pendingStatements.add("CREATE UNIQUE INDEX bizmodrow ON tbl_wish_list(wl_biz_id,wl_mod_id,wl_row_id)");
			// push_source is later part of the push table rebuilt in the block below 280 and of
			// its unique index.
			pendingStatements.add("alter table tbl_push add push_source varchar");
		}

		// Membership notes and a narrower unique key for loyalty cards.
		if(dbVersion <266){
			//membership notes
			pendingStatements.add("alter table tbl_membership add mem_notes text");
			// The loyalty rows are deleted before the index is recreated on lo_card_id alone,
			// because a unique index on the narrower key could not be built over rows sharing a
			// card id with different customer cards.
			pendingStatements.add("delete from tbl_loyalty");
			// The old two-column index is dropped first because the new one reuses the name
			// loyalty_main.
			pendingStatements.add("DROP INDEX loyalty_main");
			// After this, each lo_card_id may appear only once in tbl_loyalty.
			pendingStatements.add("CREATE UNIQUE INDEX loyalty_main ON tbl_loyalty(lo_card_id)");
		}

		// Rebuilds the push table from scratch; its rows are not copied.
		if(dbVersion <280){
			// Dropping the table also removes its rows and its indexes, including master, which
			// frees that name for tbl_friends below 301.
			pendingStatements.add("DROP TABLE tbl_push");
			sql = "CREATE TABLE tbl_push ("
					+ "push_id integer, "
					+ "push_biz_id integer, "
					+ "push_html varchar, "
					+ "push_message varchar, "
					+ "push_open_time varchar, "
					+ "push_sent_time varchar, "
					+ "push_in_server varchar, "
					+ "push_header varchar, "
					+ "push_type varchar, "
					+ "push_external_id varchar, "
					+ "push_level varchar, "
					+ "push_mod_id varchar, "
					+ "push_view_android varchar, "
					+ "push_source varchar"
					+ ")";
			// Lists every push column added in earlier blocks, so the recreated table matches the
			// one code already expects.
			pendingStatements.add(sql);
			// Uniqueness is now per push id and source, in place of the earlier push id and
			// business pair.
			pendingStatements.add("CREATE UNIQUE INDEX push_source ON tbl_push(push_id,push_source)");
		}

		// External and integer columns on the rebuilt tbl_mod_data, then two live theme flags on
		// favorites.
		if(dbVersion < 285.0){
			//external and integer fields for mod data
			pendingStatements.add("alter table tbl_mod_data add column md_external_type varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_external_id varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_external_sub_id varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_int1 integer");
			pendingStatements.add("alter table tbl_mod_data add column md_int2 integer");
			pendingStatements.add("alter table tbl_mod_data add column md_int3 integer");
			//new theme fields
			pendingStatements.add("alter table tbl_favorites add column biz_theme_live_background integer");
			pendingStatements.add("alter table tbl_favorites add column biz_theme_live_magic integer");
		}

		// More mod data columns; md_original_price is float while the five info columns are
		// varchar.
		if(dbVersion < 286.0){
			//additional mod data fields
			pendingStatements.add("alter table tbl_mod_data add column md_original_price float");
			pendingStatements.add("alter table tbl_mod_data add column md_info1 varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_info2 varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_info3 varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_info4 varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_info5 varchar");
			pendingStatements.add("alter table tbl_mod_data add column md_element integer");
		}

		// A single reviews flag on tbl_biz_module, NULL for existing rows.
		if(dbVersion < 300.0){
			//biz modules Reviews
			pendingStatements.add("alter table tbl_biz_module add tbiz_mod_has_reviews integer");
		}

		// Module instance ids, a friends table with its index, and five theme files.
		if(dbVersion < 301.0){
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod15.svg')");
			//alter business module to have instance id
			pendingStatements.add("alter table tbl_biz_module add biz_mod_instance_id integer");

			//friends
			pendingStatements.add("CREATE TABLE tbl_friends ("
					+ "fr_id integer,"
					+ "fr_biz_id integer, "
					+ "fr_name varchar, "
					+ "fr_registration_date varchar, "
					+ "fr_earned_points integer"
					+ ")");
			// Reuses the name master; the drop of tbl_push in the block below 280 removed the
			// earlier index of that name, and that block always precedes this one in a run.
			pendingStatements.add("CREATE UNIQUE INDEX master ON tbl_friends(fr_id,fr_biz_id)");
			//theme files
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('infite_friend.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod34.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('mod35.svg')");

			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('10.svg')");
			pendingStatements.add("insert into tbl_theme_files (tf_file_name) values ('11.svg')");
		}
		// Columns across engagement, favorites, customers, events, loyalty, cart, orders, mod data
		// and wish list, plus a booking cart table.
		if(dbVersion < 350){
			pendingStatements.add("alter table tbl_engagement add eng_external_id varchar");
			// No type is given; SQLite accepts a column without a declared type and stores each
			// value as supplied.
			pendingStatements.add("alter table tbl_favorites add biz_membership_discount");
			pendingStatements.add("alter table tbl_Customers add customer_server_id varchar");

			// booking - meeting - calendar
			pendingStatements.add("alter table tbl_events add meet_device_meeting_id varchar");
			pendingStatements.add("alter table tbl_events add meet_payment_source varchar");
			pendingStatements.add("alter table tbl_events add meet_payment_source_id varchar");

			pendingStatements.add("alter table tbl_loyalty add column redeemed_code varchar");
			pendingStatements.add("alter table tbl_loyalty add column type_item varchar");

			pendingStatements.add("alter table tbl_cart add column parent_id integer");
			pendingStatements.add("alter table tbl_cart add column item_original_price varchar");
			// SQLite accepts any type name; a name like bit matches none of its text, real,
			// integer or blob rules, so the column gets numeric affinity.
			pendingStatements.add("alter table tbl_loyalty add column is_selected bit");

			pendingStatements.add("alter table tbl_cart add column reward_id varchar");

			// create tbl_cart - booking
			sql = "CREATE TABLE tbl_cart_booking ( "
					+ "cart_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
					+ "cart_biz_id integer, "
					+ "cart_product_id integer, "
					+ "cart_sku text, "
					+ "cart_description text, "
					+ "cart_price text, "
					+ "cart_currency text, "
					+ "cart_quantity text, "
					+ "cart_variant_text text, "
					+ "cart_variant_id text, "
					+ "cart_picture text,"
					+ "cart_order_id integer DEFAULT 0,"
					+ "cart_item_type varchar,"
					+ "cart_product_name varchar,"
					+ "cart_discount varchar,"
					+ "cart_vat varchar,"
					+ "cart_item_id varchar,"
					+ "cart_to_ship varchar,"
					+ "cart_cuponClaimed varchar,"
					+ "cart_cuponType varchar,"
					+ "cart_timeLeft varchar,"
					+ "cart_hours varchar,"
					+ "cart_disclaimer varchar,"
					+ "cart_full_description varchar,"
					+ "cart_terms varchar,"
					+ "cart_enddate varchar,"
					+ "cart_variant_full_text varchar,"
					+ "parent_id integer,"
					+ "item_original_price varchar,"
					+ "reward_id varchar,"
					+ "old_price varchar)";
			// Mirrors the full column set of tbl_cart as built by its CREATE and the alters in
			// earlier blocks, including parent_id, item_original_price and reward_id added just
			// above.
			pendingStatements.add(sql);

			//Order
			pendingStatements.add("alter table tbl_orders add column membership_discount text");

			//mod data - reviews
			pendingStatements.add("alter table tbl_mod_data add column md_review_score varchar");

			//wish-list product fields
			pendingStatements.add("alter table tbl_wish_list add column wl_md_review_score varchar");
			// Product columns on wish list items, all NULL for items saved before this upgrade.
			pendingStatements.add("alter table tbl_wish_list add column wl_product_price varchar");
			pendingStatements.add("alter table tbl_wish_list add column wl_product_currency varchar");
			pendingStatements.add("alter table tbl_wish_list add column wl_mod_allow_review varchar");
			pendingStatements.add("alter table tbl_wish_list add column wl_product_original_price varchar");
			pendingStatements.add("alter table tbl_wish_list add column wl_product_needs_shipping bit");

			//External Action
			pendingStatements.add("alter table tbl_wish_list add column wl_external_id varchar");
			// External action columns, again one per statement.
			pendingStatements.add("alter table tbl_wish_list add column wl_external_type varchar");
			pendingStatements.add("alter table tbl_wish_list add column has_ext_action bit");
			pendingStatements.add("alter table tbl_wish_list add column wl_external_action_title varchar");
		}

		// The list is also stored in the field, which is what runUpgrade iterates.
		return pendingStatements;
	}

	// Remove files
	private void clearAllCachedFiles() {
		// Same deletion as the call in the block below 80, but with the per-user business images
		// included.
		clearCachedFiles(true);
	}
	//deletes cached image and theme files
	private void clearCachedFiles(boolean willResetImages){
		// biz images
		File dir = new File(dataDir, String.format("/bizImages/%s", userId));
		// java.io.File treats the leading slash in the child string as relative to dataDir, so
		// paths stay inside the app directory, for example dataDir/bizImages/userId. Business
		// images are deleted only when willResetImages is true, and isDirectory also skips a
		// folder that does not exist.
		if (willResetImages && dir.isDirectory()) {
			// Deletes each direct child; File.delete returns false for a non-empty subdirectory,
			// so nested folders and their contents stay in place.
			for (String child : dir.list()) {
				new File(dir, child).delete();
			}
		}
		// mod images
		dir = new File(dataDir, String.format("/modimg/%s", userId));
		// Module images for the same user are cleared on every call, whatever the flag.
		if (dir.isDirectory()) {
			for (String child : dir.list()) {
				new File(dir, child).delete();
			}
		}
		//theme files
		dir = new File(dataDir, "/theme/");
		// Only files inside the theme folder's subfolders are deleted; plain files directly in the
		// theme folder and the subfolders themselves remain.
		if (dir.isDirectory()) {
			for (String child1 : dir.list()) {
				// Builds the child path from dataDir, giving the same location as new File(dir,
				// child1).
				File sub = new File(dataDir, String.format("/theme/%s", child1));
				if (sub.isDirectory()) {
					for (String f : sub.list()) {
						new File(sub, f).delete();
					}
				}
			}
		}
	}

}
