/*
 * Opens the SQLite database "utc.db" at schema version 26 and exposes the writable handle as a
 * public field. On first creation the helper runs two asset scripts, the core schema and the
 * panels script. On upgrade it resets two saved preferences, reruns the core script, and then adds
 * columns to the panels table according to the old version, falling through from that version to
 * the newest step.
 */
package com.evtetra.utc.core;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager {
	public SQLiteDatabase database;

	public DatabaseManager(Context ctx) {
		UtcDatabaseHelper sq = new UtcDatabaseHelper(ctx);
		// getWritableDatabase runs onCreate or onUpgrade as needed, so construction may execute
		// the SQL scripts.
		database = sq.getWritableDatabase();
	}

	private static class UtcDatabaseHelper extends SQLiteOpenHelper {

		private Context context;

		/**
		 * Preference keys reset on upgrade.
		 **/
		private final static String DATABASE_LAST_RUN = "lastRun";
		private final static String DATABASE_RUN_COUNTER = "runCounter";

		UtcDatabaseHelper(Context context) {
			super(context, "utc.db", null, 26);
			this.context = context;
		}

		/**
		 * Runs the core DB creation SQL script.
		 **/
		private void runUtcScript(SQLiteDatabase db) {
			String script = AssetReader.readAssetText("utc_sql.txt", context);
			// The script is cut at every ';' with no regard to quoting; empty pieces, such as the
			// text after the final ';', are skipped.
			String[] commands = script.split(";");

			for (int i = 0; i < commands.length; i++) {
				// Each statement has its own try, so one failing statement is printed and the rest
				// still run.
				try {
					String s = commands[i].trim();
					if (s.length() > 0) {
						Log.i("UTC", s);
						db.execSQL(s);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Runs the panels SQL script.
		 **/
		void runPanelsScript(SQLiteDatabase db) {
			String script = AssetReader.readAssetText("panels.sql", context);
			String[] commands = script.split(";");
			for (int i = 0; i < commands.length; i++) {
				// Same per-statement handling as the core script: a failure is printed and the
				// loop continues.
				try {
					String s = commands[i].trim();
					if (s.length() > 0) {
						Log.i("UTC", s);
						db.execSQL(s);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			runUtcScript(db);
			runPanelsScript(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("UTC", "Upgrading database, this will drop tables and recreate.");
			Log.i("UTC", "OldVersion " + oldVersion + " new version " + newVersion);

			// Preference errors are swallowed so they cannot stop the schema work below.
			try {
				// Reset persisted settings
				SharedPrefs.saveString(context, DATABASE_LAST_RUN, "");
				SharedPrefs.saveInt(context, DATABASE_RUN_COUNTER, -1);
				Log.i("UTC", "Changed last run");
			} catch (Exception e) {
			}

			Log.i("UTC", "Recreate tables ");
			// Rerunning it is tolerated because each failing statement is only printed.
			runUtcScript(db);

			// no breaks: each older version falls through to the later steps
			switch (oldVersion) {
			// Upgrading from 13 skips the two safetel columns, adds safetelLogin, then
			// pnRegistered and connectionType; from 24 only connectionType is added. Versions
			// below 12 and version 25 match no case and add nothing.
			case 12: {
				// Both ALTERs share one try, so if the first fails the second is not attempted.
				try {
					Log.i("UTC", "Add column safetelPassword");
					String alter = "ALTER TABLE panels ADD COLUMN safetelPassword VARCHAR(255)";
					db.execSQL(alter);

					Log.i("UTC", "Add column safetelPanelID");
					alter = "ALTER TABLE panels ADD COLUMN safetelPanelID VARCHAR(255)";
					db.execSQL(alter);
				} catch (Exception e) {
				}
			}

			case 13: {

				// Add login field
				Log.i("UTC", "Add column safetelLogin");
				try {
					String alter = "ALTER TABLE panels ADD COLUMN safetelLogin" + " VARCHAR(255)";
					db.execSQL(alter);
				} catch (Exception e) {
				}
			}

			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23: {
				Log.i("UTC", "Add column pnRegistered");
				try {
					String alter = "ALTER TABLE panels ADD COLUMN pnRegistered" + " INTEGER";
					db.execSQL(alter);
				} catch (Exception e) {
				}
			}

			case 24: {

				Log.i("UTC", "Add column connectionType");
				try {
					String alter = "ALTER TABLE panels ADD COLUMN connectionType" + " VARCHAR(255)";
					db.execSQL(alter);
				} catch (Exception e) {
				}
			}
				break;
			}
		}
	}

}
