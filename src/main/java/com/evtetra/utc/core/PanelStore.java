/*
 * Stores panel configurations and event-log rows in the SQLite database held by AppState.database,
 * and turns stored events back into display text. savePanel encrypts the key and PIN with Crypto,
 * using the device's ANDROID_ID as the password. loadPanels decrypts them with the same id, so the
 * two must agree on that password and on which columns carry which Zone fields. saveEvent also
 * needs AppState.connection, whose area provider supplies the event classification. Every method
 * assumes the database is open, and only loadPanels checks it.
 */
package com.evtetra.utc.core;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.areastatus.EventCategory;
import com.evtetra.utc.model.LogEntry;
import com.evtetra.utc.model.Zone;

import java.util.HashMap;
import java.util.Locale;

public class PanelStore {
    /**
     * Inserts a new row when id is zero or less and returns the id SQLite assigned; otherwise it
     * updates the row with that id and returns that id unchanged. Marking this panel as default
     * clears the flag on every other row.
     */
    public static int savePanel(ContentResolver cr, int id, String description,
                                String panelType, String address, int port,
                                String login, String password, String panelID,
                                String code, String pinCode,
                                int remember, int timeout,
                                String triggers, int logs,
                                int defaultPanel, int pnRegistered) {
        ContentValues cv = new ContentValues();
        // Only an update carries the id column; on insert SQLite picks it.
        if (id > 0)
            cv.put("id", id);

        String androidID = Settings.Secure.getString(cr , Settings.Secure.ANDROID_ID);
        Log.i("UTC", "Save AndroidID");

        cv.put("connectionType", panelType);
        cv.put("name", description);
        cv.put("address", address);
        cv.put("port", port);
        cv.put("safetelLogin", login);
        cv.put("safetelPassword", password);
        cv.put("safetelPanelID", panelID);
        try {
            // If encryption throws, the plain code is stored instead; loadPanels then fails to
            // decrypt it and falls back to the raw column text, so the panel still loads.
            cv.put("key", Crypto.encryptText(androidID, code));
        } catch (Exception ex) {
            Log.i("UTC", "encrypt key", ex);
            cv.put("key", code);
        }
        try {
            // tu rozroznic zapamietac - nie wpisane puste pola
            if (remember == 0) {
                // When the PIN is not remembered, an encrypted empty string is stored, so
                // loadPanels decrypts it back to an empty PIN.
                cv.put("pincode", Crypto.encryptText(androidID, ""));
                Log.i("UTC", "save empty pincode...");
            } else {
                cv.put("pincode", Crypto.encryptText(androidID, pinCode));
                Log.i("UTC", "save full pincode...");
            }
        } catch (Exception e) {
            Log.i("UTC", "encrypt pincode", e);
            if (remember == 0)
                cv.put("pincode", pinCode);
            else
                cv.put("pincode", pinCode);
        }
        cv.put("remember", remember);
        cv.put("timeout", timeout);

        // A null triggers value leaves the column as it is on update and at its default on insert.
        if (triggers != null)
            cv.put("triggers", triggers);
        cv.put("logs", logs);
        cv.put("default_panel", defaultPanel);
        cv.put("pnRegistered", pnRegistered);

        if (id <= 0) {
            long ins = AppState.database.database.insert("panels",  null,  cv);
            Log.i("UTC", "Nowy rekord: " + ins);
            // insert returns -1 on failure, and that value becomes the returned id;
            // Integer.parseInt throws if the row id exceeds the int range.
            id = Integer.parseInt(Long.toString(ins));
            // The ins > 0 check stops a failed insert, whose id is -1, from clearing the default
            // flag on all rows.
            if (defaultPanel > 0 && ins > 0) {
                // update default panel na pozostalych
                String sql = "update panels set default_panel=0 where id<>" + ins;
                AppState.database.database.execSQL(sql);
            }
        } else {
            // update matches on id only; if no row has that id, nothing is written and the id is
            // still returned.
            AppState.database.database.update("panels",  cv,  "id=" + id,  null);
            if (defaultPanel > 0) {
                // update default panel na pozostalych
                String sql = "update panels set default_panel=0 where id<>" + id;
                AppState.database.database.execSQL(sql);
            }
        }

        return id;
    }

    /**
     * Returns false when a row with the same unique_id (the entry's eventCode) already exists, and
     * true once the insert has been attempted.
     */
    public static Boolean saveEvent(LogEntry e) {

        // Strips every ev_ and upper-cases with a fixed locale, so case mapping does not depend on
        // the device language: ev_12ab gives 12AB.
        String eventID = e.text.replace("ev_","").toUpperCase(Locale.ENGLISH);
        Log.i("UTC", "Event ID " + eventID);
        Boolean created = false;

        // sprawdzenie, czy juz isntnieje
        Cursor c = AppState.database.database.rawQuery("select id from events_log where unique_id=?",
                new String[] {
                        String.valueOf(e.eventCode)
                });
        int count = c.getCount();
        c.close();
        if (count > 0) {
            created = false;
        } else {

            // Classification is a two-step lookup: the id map turns ev_ plus the upper-cased id
            // into a key, and the event-type map turns that key into an EventCategory. If either
            // lookup misses, the classification is stored as an empty string.
            HashMap map = AppState.connection.getAreaProvider().getEventTypes();
            HashMap configMap = AppState.connection.getAreaProvider().getIdMap();

            // event id -> key (configMap), key -> category (map)
            String clazz = "";
            if (configMap != null && configMap.containsKey("ev_" + eventID)) {
                if (map.containsKey(configMap.get("ev_" + eventID))) {
                    EventCategory category = (EventCategory) map.get(configMap.get("ev_" + eventID));
                    clazz = category.toString();
                }
            }

            ContentValues cv = new ContentValues();
            // LogEntry fields land in columns with different names, for example user in Area, zone
            // in source_ID, area in event_source and note in category. The two text builders below
            // read them back by these column names.
            cv.put("unique_id", e.eventCode);
            cv.put("clasification", clazz);
            cv.put("logType", e.subcategory);
            cv.put("event_ID", eventID);
            cv.put("Area", e.user);
            cv.put("event_text", e.description);
            cv.put("source_ID", e.zone);
            cv.put("event_source", e.area);
            // formatDate returns null on failure, in which case the timeStamp column is stored as
            // null.
            cv.put("timeStamp", DateFormatter.formatDate(e.date, "%Y-%m-%d %H:%M:%S"));
            cv.put("timelong", e.timestamp);
            cv.put("pictureid", e.source);
            cv.put("category", e.note);
            cv.put("event_source_text", e.label);
            long ins = AppState.database.database.insert("events_log", null, cv);
            Log.i("UTC", "Nowy rekord: " + ins);
            created = true;
        }

        return created;
    }


    /**
     * Builds multi-line text for one event row, with labels looked up as string resources by name.
     * A missing row yields an empty string.
     */
    public static String getEventDescription(Context ctx, int id) {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor cur = AppState.database.database.rawQuery("select l.id, l.timeStamp, l.event_text, l.event_source_text, l.category, l.Area, l.event_ID, l.source_ID " +
                            "from events_log l " +
                            "where l.id=? limit 0,1",
                    new String[]{String.valueOf(id)});
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String eventID = cur.getString(6);

                    String description;
                    try {
                        // getIdentifier returns 0 for an unknown name, and getString(0) then
                        // throws. The fallback text is therefore the resource name itself:
                        // event_ID 12AB gives EV_12AB_FULL.
                        int at = ctx.getResources().getIdentifier(
                                "EV_" + eventID.trim() + "_FULL", "string",
                                ctx.getPackageName());
                        String full = ctx.getResources().getString(at);
                        description = full;
                    } catch (Exception ex) {
                        description = "EV_" + eventID.trim() + "_FULL";
                    }
                    if (!description.equals(""))
                        sb.append(description).append("\n");

                    sb.append(ctx.getString(ctx.getResources().getIdentifier("code", "string", ctx.getPackageName())))
                            .append(" : ev_").append(cur.getString(6)).append("\n");

                    int ar = cur.getInt(5);
                    // Area values of zero or less are left out.
                    if (ar > 0)
                        sb.append(ctx.getString(ctx.getResources().getIdentifier("Area", "string", ctx.getPackageName())))
                                .append(" : ").append(ar).append("\n");

                    String date = cur.getString(1);
                    if (!date.equals(""))
                        sb.append(ctx.getString(ctx.getResources().getIdentifier("Timestamp", "string", ctx.getPackageName())))
                                .append(" : ").append(date).append("\n");

                    String what = cur.getString(3);
                    if (!what.equals("")) {
                        // event_source_text may name a string resource; its localized text is used
                        // when found, otherwise the stored text as is. Either one is followed by
                        // source_ID.
                        int strInd = ctx.getResources().getIdentifier(what, "string", ctx.getPackageName());
                        String result = strInd != 0 ? ctx.getString(strInd) : what;
                        sb.append(result).append(" ").append(cur.getString(7)).append(" : ");
                    }

                    String descr = cur.getString(2);
                    if (!descr.equals(""))
                        sb.append(descr);

                    sb.append("\n");

                    String cls = cur.getString(4);
                    if (!cls.equals("")) {
                        sb.append(ctx.getString(ctx.getResources().getIdentifier("Category", "string", ctx.getPackageName())))
                                .append(" : ").append(cls).append("\n");
                    }

                }
                cur.close();
            }
            sb.toString();
        } catch (Exception ex) {
            Log.e("UTC", ex.getMessage(),ex);
        } finally {
            // Returning from finally means the method always returns the text built so far, even
            // when a caught exception stopped it halfway.
            return sb.toString();
        }
    }

    /**
     * Returns every panel row as a Zone keyed by its id, or null when the database is not open. A
     * query error leaves the map holding the panels read before it.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, Zone> loadPanels(ContentResolver cr) {
        Cursor cur;
        HashMap<Integer, Zone> panelList = new HashMap<Integer, Zone>();
        String androidID = Settings.Secure.getString(cr , Settings.Secure.ANDROID_ID);
        Log.i("UTC", "Read AndroidID");
        if (AppState.database != null && AppState.database.database != null) {
            Log.i("UTC", AppState.database.toString());
            Log.i("UTC", AppState.database.database.toString());
            try {
                cur = AppState.database.database.rawQuery("select id, name, address, port, key, pincode, " +
                        "remember, timeout, triggers, logs, " +
                        "default_panel, safetelPassword, safetelPanelID, " +
                        "safetelLogin, connectionType, pnRegistered  " +
                        "from panels",
                        new String[] {});

                if (cur != null) {
                    // iteruj po panelach
                    if (cur.moveToFirst()) {
                        do {
                            Zone item = new Zone();
                            // Columns are mapped onto Zone fields with unrelated names: address
                            // into code, port into zoneType, safetelLogin into group,
                            // safetelPassword into icon, safetelPanelID into color, connectionType
                            // into shortName, and pnRegistered equal to 1 into enabled.
                            item.zoneId = cur.getInt(0);
                            item.labelText = cur.getString(1);
                            item.code = cur.getString(2);
                            item.zoneType = cur.getInt(3);
                            item.group = cur.getString(13);
                            item.icon = cur.getString(11);
                            item.color = cur.getString(12);
                            item.shortName = cur.getString(14);
                            item.enabled = cur.getInt(15) == 1;

                            try {
                                // A key that does not decrypt, such as one saved in plain form by
                                // savePanel, is used as stored.
                                item.description = Crypto.decryptText(androidID,cur.getString(4));
                            } catch (Exception e) {
                                Log.i("UTC", "decrypt key", e);
                                item.description = cur.getString(4);
                            }
                            try {
                                Log.i("UTC", "pin : " + cur.getString(5));
                                // A PIN that does not decrypt becomes an empty string rather than
                                // the stored text.
                                item.localName = Crypto.decryptText(androidID,cur.getString(5));
                            } catch (Exception e) {
                               Log.i("UTC", "decrypt pin", e);
                               item.localName = "";
                            }
                            item.languageFlag = cur.getInt(6); //remember
                            item.timeout = cur.getInt(7);
                            item.alias = cur.getString(8); //triggers
                            if (item.alias == null)
                                item.alias = "";
                            item.retries = cur.getInt(9);  //logs
                            item.priority = cur.getInt(10); //default_panel
                            if (item.group == null)
                                item.group = "";
                            if (item.icon == null)
                                item.icon = "";
                            if (item.color == null)
                                item.color = "";
                            // Rows without a connectionType count as Direct, so isUltraSyncPanel
                            // is false for them.
                            if (item.shortName == null)
                                item.shortName = AppState.PanelType.Direct.name();

                            panelList.put(item.zoneId, item);
                        } while (cur.moveToNext());
                    }
                    // zamknij recordset/cursor
                    cur.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.i("UTC", "Globals.dh.db is null");
            panelList = null;
        }
        return panelList;
    }

    /**
     * Returns false only when execSQL throws; deleting an id that has no row still returns true.
     */
    public static boolean deletePanel(int id) {
        boolean out = true;
        String sql= "delete from panels where id = " + Integer.toString(id);
        try {
            AppState.database.database.execSQL(sql);
        } catch (Exception e) {
            Log.e("UTC", "Problem : ", e);
            out = false;
        }
        return out;

    }


    /**
     * Builds a single-line summary of one event: the area followed by a pipe, then the localized
     * source label with source_ID and a colon, then the event text.
     */
    public static String getEventSummary(Context ctx, int id) {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor cur = AppState.database.database.rawQuery("select l.id, l.event_text, l.event_source, l.Area, l.event_source_text,l.source_ID from events_log l where l.id=? limit 0,1",
                    new String[]{String.valueOf(id)});
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int ar = cur.getInt(3);

                    String source = cur.getString(2) + " | ";

                    // Reads the Area label through the generated resource id, whereas
                    // getEventDescription looks it up by name.
                    if (ar > 0)
                        sb.append(ctx.getString(R.string.Area)).append(" : ").append(ar).append(" | ");

                    String what = cur.getString(4);
                    if (!what.equals("")) {
                        int strInd = ctx.getResources().getIdentifier(what, "string", ctx.getPackageName());
                        String result = strInd != 0 ? ctx.getString(strInd) : what;
                        sb.append(result).append(" ").append(cur.getString(5)).append(" : ");
                    }

                    String descr = cur.getString(1);
                    if (!descr.equals(""))
                        sb.append(descr);

                }
                cur.close();
            }
            sb.toString();
        } catch (Exception ex) {
            Log.e("UTC", ex.getMessage());
        } finally {
            // As in getEventDescription, returning from finally yields the partial text after any
            // caught exception.
            return sb.toString();
        }
    }
}
