/*
 * Exposes the six PWLDatabase tables as a ContentProvider under one authority, with a list URI and
 * an item URI (table/segment) for each table. buildUriMatcher maps each path to a UriTypes code,
 * and getType, query, insert and delete switch on that code. insert and delete accept only list
 * URIs, while query accepts both. onCreate must run before the others, since it creates the helper
 * they all use. applyBatch runs a list of operations in one transaction by routing each back into
 * this provider with per-row notifications held back, then notifies each changed URI once.
 */
package com.ixvaza.pwleagues.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class PWLProvider extends ContentProvider {
	
	private static final String TAG = "PWLProvider";
	
	private PWLDatabase mOpenHelper;
	/**
	 * Built in the constructor, so it is ready before onCreate. An unmatched URI yields
	 * UriMatcher.NO_MATCH, and every switch below then throws.
	 */
	private UriMatcher sUriMatcher = null;
	private PWLUriHelper mPWLUriHelper = null;
	
	public PWLProvider() {
		sUriMatcher = buildUriMatcher();
		mPWLUriHelper = new PWLUriHelper();
	}
	
	/**
	 * Cleared by applyBatch so the individual inserts and deletes inside a batch send no change
	 * notifications; the batch notifies each URI it touched at the end instead. insert, delete and
	 * applyBatch are synchronized, so a change from another thread never sees it cleared.
	 */
	private boolean isNotificationEnabled = true;
	
	/**
	 * Must equal the authority in PWLUriHelper, or the URIs built there hit NO_MATCH here. It also
	 * names the database file opened in onCreate.
	 */
	public String getAuthority(){
		return "com.ixvaza.spainleague";
	}
	
	/**
	 * The * wildcard matches any single segment, so teams/7 and teams/abc both map to
	 * TYPE_TEAMS_BY_ID, while deeper paths such as teams/7/x match nothing.
	 */
	private UriMatcher buildUriMatcher() {
		final String auth = getAuthority();
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(auth, "teams", UriTypes.TYPE_TEAMS);
		matcher.addURI(auth, "teams/*", UriTypes.TYPE_TEAMS_BY_ID);
		matcher.addURI(auth, "news", UriTypes.TYPE_NEWS);
		matcher.addURI(auth, "news/*", UriTypes.TYPE_NEWS_BY_ID);
		matcher.addURI(auth, "matchs", UriTypes.TYPE_MATCHS);
		matcher.addURI(auth, "matchs/*", UriTypes.TYPE_MATCHS_BY_ID);
		matcher.addURI(auth, "livenow_goals", UriTypes.TYPE_GOALS);
		matcher.addURI(auth, "livenow_goals/*", UriTypes.TYPE_GOALS_BY_ID);
		matcher.addURI(auth, "players", UriTypes.TYPE_PLAYERS);
		matcher.addURI(auth, "players/*", UriTypes.TYPE_PLAYERS_BY_ID);
		matcher.addURI(auth, "tops", UriTypes.TYPE_TOPS);
		matcher.addURI(auth, "tops/*", UriTypes.TYPE_TOPS_BY_ID);
		return matcher;
	}
	
	@Override
	public boolean onCreate() {
		final Context context = getContext();
		// The helper does not open the file yet. SQLiteOpenHelper opens or creates it on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new PWLDatabase(context, getAuthority());
		return true;
	}
	
	@Override
	public String getType(Uri uri) {
		int match = sUriMatcher.match(uri);
		String type;
		
		switch(match){
		case UriTypes.TYPE_TEAMS:
			type = buildContentType("teams");
			break;
		case UriTypes.TYPE_TEAMS_BY_ID:
			type = buildItemContentType("teams");
			break;
		case UriTypes.TYPE_NEWS:
			type = buildContentType("news");
			break;
		case UriTypes.TYPE_NEWS_BY_ID:
			type = buildItemContentType("news");
			break;
		case UriTypes.TYPE_PLAYERS:
			type = buildContentType("players");
			break;
		case UriTypes.TYPE_PLAYERS_BY_ID:
			type = buildItemContentType("players");
			break;
		case UriTypes.TYPE_MATCHS:
			type = buildContentType("matchs");
			break;
		case UriTypes.TYPE_MATCHS_BY_ID:
			type = buildItemContentType("matchs");
			break;
		case UriTypes.TYPE_GOALS:
			type = buildContentType(PWLDatabase.Tables.LIVENOW_GOALS);
			break;
		case UriTypes.TYPE_GOALS_BY_ID:
			type = buildItemContentType(PWLDatabase.Tables.LIVENOW_GOALS);
			break;
		case UriTypes.TYPE_TOPS:
			type = buildContentType(PWLDatabase.Tables.TOPS);
			break;
		case UriTypes.TYPE_TOPS_BY_ID:
			type = buildItemContentType(PWLDatabase.Tables.TOPS);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);	
		}
		
		return type;
	}
	
	/**
	 * Helper to build a contentType string. 
	 * Example:"vnd.android.cursor.dir/com.ixvaza.spainleague.teams"
	 */
	public String buildContentType(String string) {
		return "vnd.android.cursor.dir/" + getAuthority() + "." + string; 
	}

	/**
	 * Helper to build a itemType string.
	 * Example:"vnd.android.cursor.item/com.ixvaza.spainleague.teams"
	 */
	public String buildItemContentType(String string) {
		return "vnd.android.cursor.item/" + getAuthority() + "." + string;
	}
	
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only list URIs are accepted. An item URI such as teams/7 falls to the default and
		// throws, so rows are removed by passing a selection on the list URI. A null selection
		// removes every row of the table.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		
		int rows = 0;
		
		switch (match) {
			case UriTypes.TYPE_TEAMS: {
				rows = db.delete(PWLDatabase.Tables.TEAMS, selection, selectionArgs);
				break;
			}
			case UriTypes.TYPE_NEWS: {
				rows = db.delete(PWLDatabase.Tables.NEWS, selection, selectionArgs);
				break;
			}
			case UriTypes.TYPE_PLAYERS: {
				rows = db.delete(PWLDatabase.Tables.PLAYERS, selection, selectionArgs);
				break;
			}
			case UriTypes.TYPE_MATCHS: {
				rows = db.delete(PWLDatabase.Tables.MATCHS, selection, selectionArgs);
				break;
			}
			case UriTypes.TYPE_GOALS: {
				rows = db.delete(PWLDatabase.Tables.LIVENOW_GOALS, selection, selectionArgs);
				break;
			}
			case UriTypes.TYPE_TOPS: {
				rows = db.delete(PWLDatabase.Tables.TOPS, selection, selectionArgs);
				break;
			}
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// A delete that matched no rows sends no notification.
		if (isNotificationEnabled && rows > 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rows;
	}
	
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// As in delete, only list URIs are accepted.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		
		long rowId = -1;
		
		switch(match){
		case UriTypes.TYPE_TEAMS: {
			// insertOrThrow throws SQLException on a constraint failure, such as a missing NOT
			// NULL column, instead of returning -1. The exception reaches the caller, or aborts an
			// enclosing applyBatch.
			rowId = db.insertOrThrow(PWLDatabase.Tables.TEAMS, null, values);
			break;
		}
		case UriTypes.TYPE_NEWS: {
			rowId = db.insertOrThrow(PWLDatabase.Tables.NEWS, null, values);
			break;
		}
		case UriTypes.TYPE_PLAYERS: {
			rowId = db.insertOrThrow(PWLDatabase.Tables.PLAYERS, null, values);
			break;
		}
		case UriTypes.TYPE_MATCHS: {
			rowId = db.insertOrThrow(PWLDatabase.Tables.MATCHS, null, values);
			break;
		}
		case UriTypes.TYPE_GOALS: {
			rowId = db.insertOrThrow(PWLDatabase.Tables.LIVENOW_GOALS, null, values);
			break;
		}
		case UriTypes.TYPE_TOPS: {
			rowId = db.insertOrThrow(PWLDatabase.Tables.TOPS, null, values);
			break;
		}
		default:{
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		}
		
		if(isNotificationEnabled && rowId > 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return Uri.parse(uri.toString() + "/" + rowId);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// Unlike the write methods, query is not synchronized.
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		final SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
				
		final int match = sUriMatcher.match(uri);
		
		// The *_BY_ID cases add the id condition and fall through to their list case
		switch(match){
			case UriTypes.TYPE_TEAMS_BY_ID:
				sqlBuilder.appendWhere(BaseColumns._ID + " = ");
				// appendWhereEscapeString quotes the segment as an SQL string literal, so teams/7
				// becomes _id = '7'. The builder ANDs this with any caller selection.
				sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			case UriTypes.TYPE_TEAMS:
				sqlBuilder.setTables(PWLDatabase.Tables.TEAMS);
				if(TextUtils.isEmpty(sortOrder)){
					sortOrder = PWLContract.Teams.TEAM_SHORTNAME;
				}
				break;
			case UriTypes.TYPE_NEWS_BY_ID:
				sqlBuilder.appendWhere(BaseColumns._ID + " = ");
				sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			case UriTypes.TYPE_NEWS:
				sqlBuilder.setTables(PWLDatabase.Tables.NEWS);
				if(TextUtils.isEmpty(sortOrder)){
					sortOrder = BaseColumns._ID;
				}
				break;
			case UriTypes.TYPE_PLAYERS_BY_ID:
				// The column is qualified with its table because both joined tables have an _id
				// column.
				sqlBuilder.appendWhere(PWLDatabase.Tables.PLAYERS + "." + BaseColumns._ID + " = ");
				sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			case UriTypes.TYPE_PLAYERS:
				// The default projection prefixes each column with its table, since _id and
				// competition exist in both players and teams, and adds the team's team_name. A
				// caller's own projection must qualify those shared columns the same way.
				if(projection == null){
					projection = new String[] { PWLDatabase.Tables.PLAYERS + "." + BaseColumns._ID, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_DORSAL, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_ID, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_KNOWNNAME, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_NAME, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_POSITION, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_TEAM, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_BIRTHDATE, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_HEIGHT, PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_WEIGHT, PWLDatabase.Tables.TEAMS + "." + PWLContract.Teams.TEAM_NAME};
				}
				// LEFT OUTER JOIN keeps players whose player_team_id matches no teams row; their
				// team_name comes back null.
				sqlBuilder.setTables(PWLDatabase.Tables.PLAYERS + " LEFT OUTER JOIN " + PWLDatabase.Tables.TEAMS + " ON (" + PWLDatabase.Tables.PLAYERS + "." + PWLContract.Players.PLAYER_TEAM_ID + "=" + PWLDatabase.Tables.TEAMS + "." + PWLContract.Teams.TEAM_ID + ")");
				if(TextUtils.isEmpty(sortOrder)){
					sortOrder = PWLContract.Players.PLAYER_NAME;
				}
				break;
			case UriTypes.TYPE_MATCHS_BY_ID:
				sqlBuilder.appendWhere(BaseColumns._ID + " = ");
				sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			case UriTypes.TYPE_MATCHS:
				sqlBuilder.setTables(PWLDatabase.Tables.MATCHS);
				if(TextUtils.isEmpty(sortOrder)){
					sortOrder = BaseColumns._ID;
				}
				break;
			case UriTypes.TYPE_GOALS_BY_ID:
				sqlBuilder.appendWhere(BaseColumns._ID + " = ");
				sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			case UriTypes.TYPE_GOALS:
				sqlBuilder.setTables(PWLDatabase.Tables.LIVENOW_GOALS);
				if(TextUtils.isEmpty(sortOrder)){
					sortOrder = BaseColumns._ID;
				}
				break;
			case UriTypes.TYPE_TOPS_BY_ID:
				sqlBuilder.appendWhere(BaseColumns._ID + " = ");
				sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			case UriTypes.TYPE_TOPS:
				sqlBuilder.setTables(PWLDatabase.Tables.TOPS);
				if(TextUtils.isEmpty(sortOrder)){
					sortOrder = BaseColumns._ID;
				}
				break;
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		
		// groupBy and having are null. sortOrder is either the caller's or the table default
		// chosen above.
		Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor for the notifyChange calls that insert, delete and applyBatch send
		// on this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public synchronized ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results = null;
		// Each operation's apply calls back into this provider, whose synchronized locks this
		// thread already holds. The writes use the same helper database, so they join this
		// transaction.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int numOperations = operations.size(); 
        // An empty list skips the transaction and returns null, not an empty array.
        if (numOperations > 0) {
        	isNotificationEnabled = false;
        	db.beginTransaction();
        	try {
        		results = new ContentProviderResult[numOperations];
        		for(int i = 0; i < numOperations; ++i) {
        			// Passing results and i lets an operation back-reference the result of an
        			// earlier operation in the same batch.
        			results[i] = operations.get(i).apply(this, results, i);
        		}
        		// If any operation throws, this line is not reached, so endTransaction rolls back
        		// every earlier write in the batch.
        		db.setTransactionSuccessful();
        		// Each URI that an operation touched is notified once.
        		final HashSet<Uri> changed = new HashSet<Uri>();
        		for (ContentProviderOperation operation : operations) {
        			changed.add(operation.getUri());
        		}
        		for (Uri each : changed) {
        			getContext().getContentResolver().notifyChange(each, null);
        		}
        	} finally {
        		db.endTransaction();
        		// Notifications are turned back on even after a failure.
        		isNotificationEnabled = true;
        	}
        }
		return results;
	}
	
	/**
	 * Codes returned by the matcher. Each item code is one above its list code, and none collides
	 * with NO_MATCH (-1).
	 */
	protected interface UriTypes {
		static final int TYPE_TEAMS = 3; 
		static final int TYPE_TEAMS_BY_ID = 4; 
		static final int TYPE_NEWS = 5;
		static final int TYPE_NEWS_BY_ID = 6;
		static final int TYPE_PLAYERS = 7;
		static final int TYPE_PLAYERS_BY_ID = 8;
		static final int TYPE_MATCHS = 10;
		static final int TYPE_MATCHS_BY_ID = 11;
		static final int TYPE_GOALS = 12;
		static final int TYPE_GOALS_BY_ID = 13;
		static final int TYPE_TOPS = 14;
		static final int TYPE_TOPS_BY_ID = 15;
	}

	/**
	 * Gives callers a URI builder for this same authority. The instance is created once, in the
	 * constructor.
	 */
	public PWLUriHelper getPWLUriHelper() {
		return mPWLUriHelper;
	}
	
}
