/*
 * Creates and migrates the app's local SQLite file and its six tables. onCreate builds every table
 * on a fresh install. onUpgrade adds the tables that later schema versions introduced. The
 * location, upload, upload-image and wave-collection stores each open the file through their own
 * instance of this helper.
 */
package com.priletor.saas.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Schema version passed to SQLiteOpenHelper. Raising it makes onUpgrade run with the device's
	 * stored version as oldVersion, so any new table also needs a create call in onUpgrade.
	 */
	private static final int VERSION = 7;

	public DatabaseHelper(Context context) {
		super(context, "lsh123_driver.db", null, VERSION);
		// Never runs; only references the hotfix Hack class
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createUploadTable(db);
		createLakalaPosTable(db);
		createLocationTable(db);
		createUploadImageTable(db);
		createNonetOrdersTable(db);
		createWaveCollectionsTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from version 4 or lower drops and recreates the first three tables,
		// losing their rows. Upgrades from 5 or 6 keep them.
		if (oldVersion < 5) {
			Logger.log("升级数据ku");
			clearTables(db);
			createUploadTable(db);
			createLakalaPosTable(db);
			createLocationTable(db);
		}
		// Every create uses IF NOT EXISTS, so a 6 to 7 upgrade re-running these leaves the
		// existing tables and their rows untouched. A 4 to 7 upgrade runs all three blocks and
		// ends with all six tables.
		if (newVersion >= 6) {
			createUploadImageTable(db);
			createNonetOrdersTable(db);
		}
		if (newVersion >= 7) {
			createWaveCollectionsTable(db);
		}

	}

	/**
	 * Drops the three oldest tables. A failing drop, such as one for an absent table, is caught
	 * and printed, and the drops after it are skipped. onUpgrade then recreates the tables with IF
	 * NOT EXISTS, so any table that survived keeps its old rows.
	 */
	private void clearTables(SQLiteDatabase db) {
		try {
			Logger.log("清理");
			String deleteUpload = "drop table  t_upload";
			String deleteLaklPos = "drop table  t_lakalapos";
			String stasticLocation = "drop table  t_stasticlocation";
			db.execSQL(deleteUpload);
			db.execSQL(deleteLaklPos);
			db.execSQL(stasticLocation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createUploadTable(SQLiteDatabase db) {
		String createUpload = "CREATE TABLE IF NOT EXISTS t_upload(dbId TEXT,shipId TEXT,images TEXT,timestamp TEXT,flag INTEGER);";
		db.execSQL(createUpload);
	}

	private void createUploadImageTable(SQLiteDatabase db) {
		String createUploadImage = "CREATE TABLE IF NOT EXISTS t_upload_image(shipId TEXT,time TEXT,images TEXT);";
		db.execSQL(createUploadImage);
	}

	private void createNonetOrdersTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS t_nonet_orders(shop_name TEXT,voucher_type TEXT,order_id_show TEXT,order_id TEXT);";
		db.execSQL(sql);
	}

	private void createWaveCollectionsTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS t_wave_collections(wave_id TEXT,collection_name TEXT,code TEXT,collection_count TEXT,status_checked INTEGER DEFAULT 0);";
		db.execSQL(sql);
	}

	private void createLakalaPosTable(SQLiteDatabase db) {
		String createLaklPos = "CREATE TABLE IF NOT EXISTS t_lakalapos(detail_id TEXT,money TEXT,order_id TEXT,trans_id TEXT,address_id TEXT,position TEXT);";
		Logger.log("创建异常订单数据库:" + createLaklPos);
		db.execSQL(createLaklPos);
	}

	private void createLocationTable(SQLiteDatabase db) {
		// The autoincrement _id is the key that LocationStore reads back in queryLocations and
		// passes to deleteLocation and updateLocationTimestamp.
		String stasticLocation = "CREATE TABLE IF NOT EXISTS t_stasticlocation(_id INTEGER PRIMARY KEY AUTOINCREMENT,detail TEXT,timestamp INTEGER);";
		db.execSQL(stasticLocation);
		Logger.log("创建信息采集地址表:" + stasticLocation);
	}

}
