/*
 * Holds the SQL text for the app's SQLite tables: items, search, bookmarks, history, favorites,
 * notes, edits and categories. Strings with ? take bound arguments, while strings with %s or %d
 * are filled by String.format before running, so callers must pass the clause fragments in slot
 * order.
 */
package com.bravolor.mainmodel.helper.database;

public class Queries {

    public static String sortAscending = "ASC";
    public static String sortDescending = "DESC";
    public static String maxSearchItemId = "SELECT MAX(search_i_id) FROM search_items";
    /**
     * The first slot sits where a WHERE clause or join goes and the second follows the random
     * ordering, where a LIMIT fits; either may be an empty string.
     */
    public static String randomItems = " SELECT * FROM items_info %s  ORDER BY RANDOM() %s";
    public static String randomItemsAlt = " SELECT * FROM items_info %s  ORDER BY RANDOM() %s";
    public static String fromItemsInfo = " FROM items_info";
    public static String fromSearchItems = " FROM search_items LEFT JOIN items_info ON search_i_id=ii_i_id";
    public static String itemIdByTitle = "SELECT ii_i_id FROM items_info WHERE ii_i_title = ?";
    /**
     * MATCH means search_items is a full-text table, and the %s receives the match expression as
     * raw SQL, so it must already be quoted.
     */
    public static String searchItemsByTitle = "SELECT search_i_id, i_title, ii_i_title FROM search_items LEFT JOIN items_info ON ii_i_id = search_i_id WHERE i_title MATCH %s ";
    /**
     * The slot splices in extra column expressions, each ending with a comma, because the trailing
     * 0 closes the list; for example "ii_col_int_2, " gives ..., ii_lang, ii_col_int_2, 0.
     */
    public static String itemsInfoColumns = "SELECT ii_i_id, ii_i_title, ii_fav, ii_bm, ii_bm_color, ii_note, ii_edited, ii_added, ii_lang,  %s   0";
    public static String countItems = "SELECT count(*) FROM items";
    public static String itemInfoWithItemById = "SELECT * FROM items_info LEFT JOIN items ON ii_i_id=i_id WHERE i_id=?";
    public static String bookmarkById = "SELECT * FROM bookmarks WHERE b_id=?";
    public static String bookmarksByIds = "SELECT b_id,b_color,b_title FROM bookmarks WHERE b_id IN (%s)";
    public static String bookmarkItemByIds = "SELECT * FROM bookmark_items WHERE bi_b_id = ? AND bi_i_id = ?";
    public static String bookmarkItemsForItem = "SELECT * FROM bookmark_items LEFT JOIN bookmarks ON bookmark_items.bi_b_id=bookmarks.b_id WHERE bookmark_items.bi_i_id= ?  ORDER BY bookmark_items.bi_id DESC";
    /**
     * The first slot adds conditions after IS NOT NULL, so it must begin with AND; the two slots
     * after GROUP BY take ordering and limit text.
     */
    public static String bookmarkItemsGrouped = " SELECT * FROM bookmark_items LEFT JOIN items_info ON bi_i_id = ii_i_id WHERE ii_i_id IS NOT NULL  %s  GROUP BY bi_i_id %s  %s ";
    public static String bookmarkItemsInBookmark = " SELECT * FROM bookmark_items LEFT JOIN items_info ON bi_i_id=ii_i_id %s  WHERE ii_i_id IS NOT NULL  AND bi_b_id = %s ORDER BY bi_id DESC";
    public static String bookmarksContainingItem = "SELECT b_id,b_color FROM bookmark_items LEFT JOIN bookmarks ON b_id=bi_b_id WHERE bi_i_id =%s ORDER BY bi_id ASC";
    /**
     * A bookmark with items is ordered by an item's added date, and an empty bookmark by its own
     * created date; count(bi_id) is 0 for the empty ones because the LEFT JOIN gives null bi_id.
     */
    public static String bookmarksWithCounts = "SELECT *, count(bi_id) itemsCount, " +
            "CASE WHEN bi_created_date IS NULL THEN b_created_date ELSE bi_created_date END AS date_for_order  " +
            "FROM bookmarks LEFT JOIN bookmark_items ON b_id=bi_b_id GROUP BY b_id ORDER BY date_for_order DESC";
    public static String historyGrouped = "SELECT * FROM history LEFT JOIN items_info ON hi_i_id = ii_i_id WHERE ii_i_id IS NOT NULL  %s  GROUP BY hi_i_id  %s  %s ";
    /**
     * Six slots in order: a clause after the join, the sort column, its direction, the direction
     * for hi_id ties, then the LIMIT offset and count, so "20" and "10" skip 20 rows and return
     * 10.
     */
    public static String historyWithViewCounts = " SELECT *, count(*) viewcount FROM history LEFT JOIN items_info ON hi_i_id=ii_i_id %s  WHERE ii_i_title IS NOT NULL  GROUP BY hi_i_id  ORDER BY %s %s, hi_id %s LIMIT %s , %s";
    public static String historyGroupedByItem = "SELECT * FROM history LEFT JOIN items_info ON hi_i_id = ii_i_id WHERE ii_i_id IS NOT NULL  %s  GROUP BY hi_i_id";
    public static String countFavorites = "SELECT count(*) FROM favorite";
    public static String favoriteByItemId = "SELECT * FROM favorite WHERE f_i_id = ?";
    public static String favoritesPage = " SELECT * FROM favorite LEFT JOIN items_info ON f_i_id=ii_i_id %s  WHERE ii_i_id IS NOT NULL  ORDER BY %s %s  LIMIT %s, %s";
    /**
     * The direction is concatenated once, when the class initialises, so later changes to
     * sortDescending do not alter this string.
     */
    public static String historyByItemId = "SELECT * FROM history WHERE hi_i_id= ? ORDER BY hi_created_date " + Queries.sortDescending;
    public static String favoritesWithItemsFormat = " SELECT * FROM favorite LEFT JOIN items_info ON f_i_id=ii_i_id WHERE ii_i_id IS NOT NULL  %s  %s ";
    public static String noteByItemId = "SELECT * FROM note WHERE n_i_id=?";
    /**
     * Five slots: two column fragments placed before the trailing 0, a clause after items_info, a
     * clause after the items join, and the comma-separated id list for IN.
     */
    public static String itemsInfoWithEdits = "SELECT ii_i_id,ii_i_title,ii_lang,ii_col_int_2,ii_edited,ii_added,ii_note,i_body,e_i_id,e_desc,ii_i_id,%s%s0 FROM items_info %s LEFT JOIN edit ON e_i_id = ii_i_id LEFT JOIN items ON i_id = ii_i_id%s WHERE ii_i_id IN (%s) ORDER BY ii_i_id";
    public static String categoriesByIds = "SELECT * FROM category WHERE c_id IN (%s)";
    /**
     * %% becomes a literal %, so with "abc" the pattern is LIKE '% abc%', matching titles that
     * contain a space followed by abc; the second slot appends a SELECT that must return the same
     * number of columns.
     */
    public static String categorySearch = "SELECT c_id, c_p_id, c_title, c_s_title, c_icon, c_i_count, " +
            "c_f_count, c_index_1, c_index_2, c_is_new, c_is_updated," +
            " c_col_3, 12, 1 FROM category WHERE c_s_title LIKE '%% %s%%' UNION ALL %s";
    /**
     * %d needs an integer argument; a String there makes String.format throw
     * IllegalFormatConversionException.
     */
    public static String categoriesByParent = "SELECT * FROM category WHERE c_p_id=%d;";
}
