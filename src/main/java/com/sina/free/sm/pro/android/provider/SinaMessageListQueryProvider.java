/*
 * Serves mail search suggestions to the Android search framework through a read-only content
 * provider. A static UriMatcher sorts incoming URIs into the suggestion-query path or the
 * shortcut-refresh path, each with or without a trailing text segment. For a suggestion query,
 * query() takes the lowercased last segment, querySuggestions() looks up matching MailItems
 * through MessageQuery, and buildRow() turns each one into a row of an in-memory MatrixCursor.
 * Insert, update and delete always throw UnsupportedOperationException.
 */
package com.sina.free.sm.pro.android.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.support.MessageQuery;

import java.util.List;

public class SinaMessageListQueryProvider extends ContentProvider {
    private static final String tag = SinaMessageListQueryProvider.class.getSimpleName();

    public static String authority = "SinaFreeMessageListSearch";

    /**
     * Column order must match buildRow: row id, subject as the first text line, sender address as
     * the second, and the mail id as the suggestion's intent data.
     */
    private static final String[] suggestionColumns = {
            BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA};

    /**
     * Match codes returned by uriMatcher; both the bare path and the path with one extra segment
     * map to the same code.
     */
    private static final int ALL_SUGGEST = 0;
    private static final int SHORTCUT_REFRESH = 1;

    // matcher to match with different URIs
    private static final UriMatcher uriMatcher = buildUriMatcher();

    // create a private method to build the matcher
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // add matches for the search suggest and shortcut paths
        // these are the patterns which have links to the authority
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, ALL_SUGGEST);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", ALL_SUGGEST);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return matcher;
    }

    public SinaMessageListQueryProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        String result;
        // URIs that match neither code throw IllegalArgumentException rather than returning null.
        switch (uriMatcher.match(uri)) {
            case ALL_SUGGEST:
                /*
                * This is the MIME type associated with the suggestion list
                */
                result = "vnd.android.cursor.dir/vnd.android.search.suggest";
                break;
            case SHORTCUT_REFRESH:
                /*
                * This is the MIME type associated with a single suggestion
                */
                result = "vnd.android.cursor.item/vnd.android.search.suggest";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL  " + uri);

        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    private Cursor querySuggestions(String query) {
        // A null query, which arrives when the URI has no text segment, becomes the empty string
        // before the lookup.
        query = query == null ? "" : query.toLowerCase();
        List<MailItem> queryList = null;
        try {
            // Any exception from the lookup is swallowed and leaves queryList null, so the caller
            // gets an empty cursor that still has the suggestion columns.
            queryList = MessageQuery.lookup(query, 0);
        } catch (Exception ex) {
        }
        MatrixCursor cursor = new MatrixCursor(suggestionColumns);
        // Row ids run 0, 1, 2 in list order, so three results get ids 0 to 2.
        long index = 0;
        if (queryList != null) {
            for (MailItem queryItem : queryList) {
                Object[] cols = buildRow(index, queryItem);
                cursor.addRow(cols);
                index++;
            }
        }
        return cursor;
    }

    private Object[] buildRow(long rowId, MailItem queryItem) {
        Object[] columnValues = new Object[]{rowId, queryItem.subject, queryItem.fromAddr,
                queryItem.mailId};
        return columnValues;
    }

    private Cursor getShortcutSuggestions(String shortcutId, String[] projection) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, non-empty selectionArgs and sortOrder are all refused with
        // IllegalArgumentException; the search text is read from the URI path instead.
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }
        Cursor cursor;
        // use the UriMatcher to see what kind of query we have
        switch (uriMatcher.match(uri)) {
            case ALL_SUGGEST:
                // the query text will be the last segment
                String query = null;
                // For .../search_suggest_query/Inbox the segments are [search_suggest_query,
                // Inbox], size 2, so query becomes "inbox"; the bare path has size 1 and leaves
                // query null.
                if (uri.getPathSegments().size() > 1) {
                    query = uri.getLastPathSegment().toLowerCase();
                }
                cursor = querySuggestions(query);
                break;
            case SHORTCUT_REFRESH:
                String shortcutId = null;
                // The shortcut id is the raw last segment, not lowercased, and stays null when
                // only the shortcut path is present.
                if (uri.getPathSegments().size() > 1) {
                    shortcutId = uri.getLastPathSegment();
                }
                cursor = getShortcutSuggestions(shortcutId, projection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }


}
