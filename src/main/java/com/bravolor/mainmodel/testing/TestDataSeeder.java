/*
 * Fills a SQLite database with sample favorite, bookmark, bookmark item, note and history rows,
 * but only when Espresso classes can be loaded. isEspressoPresent probes the classpath once and
 * caches the answer. seedDatabase checks it, reads a JSON document from a string resource, and
 * then handles each section that AppSettings.isPageAvailable allows. Each section inserts the rows
 * listed in the JSON, and three of them then add fifty rows that point at random items. Timestamps
 * start near the current time and step backwards row by row, so the dates come out descending.
 */
package com.bravolor.mainmodel.testing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.resources.StringResources;

import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.DatabaseHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDataSeeder {

    /**
     * Cached probe result; null means the classpath has not been checked yet.
     */
    private static AtomicBoolean espressoDetected;

    /**
     * Synchronized so that the first callers share a single probe; every later call just returns
     * the cached value.
     */
    public static synchronized boolean isEspressoPresent() {
        if (espressoDetected == null) {
            boolean found = false;

            try {
                // Succeeds only if the Espresso class can be loaded; a ClassNotFoundException
                // leaves found false.
                Class.forName("androidx.test.espresso.Espresso");
                found = true;
            } catch (ClassNotFoundException ignored) {
                // Espresso is missing from the classpath.
            }

            espressoDetected = new AtomicBoolean(found);
        }

        return espressoDetected.get();
    }


    /**
     * String ids and random picks are resolved against items_info when each insert runs, so those
     * rows depend on what that table already holds. Only a JSONException is caught at this level,
     * so any SQL error outside the per-row try blocks propagates to the caller.
     */
    public static void seedDatabase(SQLiteDatabase db, DatabaseHelper databaseHelper, Context context) {
        Log.v("database", "database: runSQL 1");
        // Returns before reading the resource, so builds without Espresso never write to db.
        if(!isEspressoPresent()) return;
        String sql = context.getString(StringResources.testing_data);
        Log.v("database", "database: runSQL 2. " + sql);
        // A blank or whitespace-only resource means there is nothing to seed.
        if(sql.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(sql);

            String item_title = null;
            // Optional keys: item_title stays null and item_id stays -1 when absent. Both are
            // reused later by the favorite and note sections.
            if(jsonObject.has("item_title")) item_title = jsonObject.getString("item_title");
            int item_id = -1;
            if(jsonObject.has("item_id")) item_id = jsonObject.getInt("item_id");

            if (AppSettings.isPageAvailable(context, 3)) {
                // Base time is in milliseconds, 1,000 seconds before now.
                long time = System.currentTimeMillis() - 1000000;

                JSONArray ids;
                if (jsonObject.has("favorite")) ids = jsonObject.getJSONArray("favorite");
                else ids = new JSONArray();

                // Appending item_id to the parsed array numbers it along with the listed ids; as
                // the last entry it gets f_id 1.
                if (item_id > -1)
                    ids.put(item_id);

                // f_id counts down from the array length. For example, [10, "x", 7] gives f_id
                // values 3, 2, 1.
                for (int i = 0; i < ids.length(); i++) {
                    Object o = ids.get(i);
                    try {
                        // Integer entries are inserted as item ids directly; String entries are
                        // treated as titles and resolved through a subquery with a bound
                        // parameter.
                        if (o instanceof Integer) {
                            int id = ids.getInt(i);
                            db.execSQL("INSERT INTO `favorite`(`f_id`,`f_i_id`,`f_created_date`) VALUES (" +
                                    (ids.length() - i) + ","
                                    + id + "," +
                                    time + ")");

                        } else if (o instanceof String) {
                            String word = ids.getString(i);
                            db.execSQL("INSERT INTO `favorite`(`f_id`,`f_i_id`,`f_created_date`) VALUES (" +
                                    (ids.length() - i) + ", (SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?)," +
                                    time + ")", new Object[]{word});
                        }

                        // Reached after a successful insert or after an entry that is neither
                        // Integer nor String; a failed insert jumps to the catch and leaves time
                        // unchanged.
                        time -= 10000000;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                    // Adds fifty random favorites with f_id running from length+50 down to
                    // length+1. With 3 listed ids that is 53 down to 4, above the 1..3 already
                    // used. The random expression yields 1..count-1, for example 1..99 when
                    // items_info has 100 rows. On failure, i-- retries the same index, so the loop
                    // runs until fifty inserts succeed.
                    for (int i = 0; i < 50; i++) {
                        try {
                            db.execSQL("INSERT INTO `favorite`(`f_id`,`f_i_id`,`f_created_date`) VALUES (" +
                                    (ids.length() + 50 - i) + "," +
                                    "(ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1)," + time + ")");
                            time -= 10000000;
                        }
                        catch (Exception e) { e.printStackTrace(); i--;}
                    }

                    // Uses the time left after all earlier steps, and leaves f_id out of the
                    // column list. This insert sits outside any per-row try.
                    if(item_title != null && !item_title.isEmpty()) {
                        db.execSQL("INSERT INTO `favorite`(`f_i_id`,`f_created_date`) VALUES ((SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?),"
                                + time + ")", new Object[]{item_title});
                    }

                }


            if(AppSettings.isPageAvailable(context, 5)) {
                JSONArray arrays;
                if (jsonObject.has("bookmark")) arrays = jsonObject.getJSONArray("bookmark");
                else arrays = new JSONArray();

                //now get current date time (sec)
                long timeInSec = (int) (System.currentTimeMillis() / 1000);

                for (int i = 0; i < arrays.length(); i++) {
                    // getJSONObject, getInt("id") and getInt("color") sit outside the inner try.
                    // An entry missing id or color therefore throws a JSONException and stops all
                    // remaining sections. A missing title falls back to the bookmark string plus
                    // the id, for example "<bookmark> 4".
                    JSONObject object = arrays.getJSONObject(i);

                    int id = object.getInt("id");
                    String title = (object.has("title") ? object.getString("title") : context.getString(StringResources.bookmark) + " " + id);
                    int color = object.getInt("color");

                    try {
                        db.execSQL("INSERT INTO `bookmarks`(`b_id`,`b_title`,`b_color`,`b_created_date`,`b_updated_date`) VALUES (" +
                                id + "," +
                                "?," +
                                color + "," +
                                timeInSec + "," +
                                timeInSec + ")", new Object[]{title});
                        // Steps back 1,000 seconds only after a successful insert.
                        timeInSec -= 1000;
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }

                if (jsonObject.has("bookmark_item")) arrays = jsonObject.getJSONArray("bookmark_item");
                else arrays = new JSONArray();

                //now get current date time (sec)
                timeInSec = (int) (System.currentTimeMillis() / 1000) - 1000;

                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject object = arrays.getJSONObject(i);
                    // The runtime type of id chooses between a literal item id and a title lookup.
                    // A missing "bookmark" key throws and ends the run.
                    Object o = object.get("id");

                    int bookmarkId = object.getInt("bookmark");

                    try {
                        if (o instanceof Integer) {
                            int id = object.getInt("id");
                            // bi_id counts down from the array length, numbered the same way as
                            // favorites.
                            db.execSQL("INSERT INTO `bookmark_items`(`bi_id`,`bi_b_id`,`bi_i_id`,`bi_created_date`) VALUES (" +
                                    (arrays.length() - i) + "," +
                                    bookmarkId + "," +
                                    id + "," +
                                    timeInSec + ")");

                        } else if (o instanceof String) {
                            String word = object.getString("id");
                            db.execSQL("INSERT INTO `bookmark_items`(`bi_id`,`bi_b_id`,`bi_i_id`,`bi_created_date`) VALUES (" +
                                    (arrays.length() - i) + "," +
                                    bookmarkId + "," +
                                    "(SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?)," +
                                    timeInSec + ")", new Object[]{word});
                        }

                        timeInSec -= 1000;
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            }

            if(AppSettings.isPageAvailable(context, 8)) {
                JSONArray arrays;
                if (jsonObject.has("note")) arrays = jsonObject.getJSONArray("note");
                else arrays = new JSONArray();

                //now get current date time (sec)
                long timeInSec = (int) (System.currentTimeMillis() / 1000) - 1100;
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject object = arrays.getJSONObject(i);

                    // id ends up as either a numeric literal or the random-item SQL expression,
                    // which is spliced into the statement text. An entry without an id therefore
                    // gets a random item. The default note text is the testing_my_note string plus
                    // i+1.
                    String id = (object.has("id") ? String.valueOf(object.getInt("id")) : "(ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1)");
                    int position = (object.has("position") ? object.getInt("position") : 0);
                    final String note = (object.has("note") ? object.getString("note") : context.getString(StringResources.testing_my_note) + " " + (i + 1));

                    try {
                        db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES (" +
                                id + "," +
                                "?," +
                                position + "," +
                                timeInSec + "," +
                                timeInSec + ")", new Object[]{note});
                        timeInSec -= 1123;
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
                // Fifty extra notes continue the numbering after the listed ones. With 2 listed
                // notes the labels run from 3 to 52. A failed insert retries the same index.
                for (int i = 0; i < 50; i++) {
                    String note = context.getString(StringResources.testing_my_note) + " " + (i + arrays.length() + 1);
                    try {
                        db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES (" +
                                "(ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1)," +
                                "?," +
                                "0," + timeInSec + "," + timeInSec + ")", new Object[]{note});
                        timeInSec -= 1123;
                    }
                    catch (Exception e) {e.printStackTrace(); i--;}
                }

                // The item_title note and the item_id note below both use the current timeInSec,
                // because neither one decrements it.
                if(item_title != null && !item_title.isEmpty()) {
                    try {
                        String note = context.getString(StringResources.testing_my_note);
                        db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES " +
                                "((SELECT `ii_i_id` FROM `items_info` WHERE `ii_i_title` = ?),?,0," +
                                timeInSec + "," + timeInSec + ")", new Object[]{item_title, note});
                    }
                    catch (Exception e) {e.printStackTrace();}
                }

                if(item_id > -1) {
                    try {
                        String note = context.getString(StringResources.testing_my_note);
                        db.execSQL("INSERT INTO `note`(`n_i_id`,`n_note`,`n_position`,`n_created_date`,`n_updated_date`) VALUES " +
                                "(" + item_id + ",?,0," +
                                timeInSec + "," + timeInSec + ")", new Object[]{note});
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
            }

            if(AppSettings.isPageAvailable(context, 2)) {
                JSONArray arrays;
                if (jsonObject.has("history")) arrays = jsonObject.getJSONArray("history");
                else arrays = new JSONArray();

                //now get current date time (sec)
                long timeInSec = (int) (System.currentTimeMillis() / 1000) - 1029;

                // getInt sits outside the inner try, so a non-numeric history entry throws a
                // JSONException and ends the run. hi_id counts down from the array length.
                for (int i = 0; i < arrays.length(); i++) {
                    int id = arrays.getInt(i);
                    try {
                        db.execSQL("INSERT INTO `history`(`hi_id`,`hi_i_id`,`hi_created_date`,`hi_updated_date`) VALUES (" +
                                (arrays.length() - i) + "," +
                                id + "," +
                                timeInSec + "," +
                                timeInSec + ")");
                        timeInSec -= 1029;
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
                // Adds fifty random history rows with hi_id from length+50 down to length+1, using
                // the same retry-on-failure loop as the other sections.
                for (int i = 0; i < 50; i++) {
                    try {
                        db.execSQL("INSERT INTO `history`(`hi_id`,`hi_i_id`,`hi_created_date`,`hi_updated_date`) VALUES (" +
                                (arrays.length() + 50 - i) + "," +
                                "(ABS(RANDOM()) % ((select count(*) from items_info) - 1) + 1)," +
                                timeInSec + "," +
                                timeInSec + ")");
                        timeInSec -= 1029;
                    }
                    catch(Exception e) { e.printStackTrace(); i--; }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
