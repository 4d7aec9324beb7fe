/*
 * Creates the SQLite schema behind PWLProvider, one table for each column set in PWLContract plus
 * the BaseColumns _id primary key. onCreate builds all six tables through the create methods, each
 * of which drops its own table before creating it, so the same calls also act as a full reset.
 * onUpgrade runs that reset for any version change, which discards every stored row, and the data
 * has to be loaded again afterwards. Table names come from Tables and column names from
 * PWLContract.
 */
package com.ixvaza.pwleagues.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Define database and database's structure here
 */
public class PWLDatabase extends SQLiteOpenHelper {

	/* Database version. Increase this number if you
	 * modify some data structure or data load process
	 */
	private static final int VERSION = 13;

	/* DATABASE TABLES */
	public interface Tables {
		/**
		 * These names are also the URI path segments PWLProvider matches and the suffixes of its
		 * MIME types, for example livenow_goals.
		 */
		public static final String TEAMS = "teams";
		public static final String NEWS = "news";
		public static final String PLAYERS = "players";
		public static final String MATCHS = "matchs";
		public static final String LIVENOW_GOALS = "livenow_goals";
		public static final String TOPS = "tops";
	}
	
	/**
	 * dbfile is the database file name, and PWLProvider passes its authority string. The version
	 * given to SQLiteOpenHelper decides the first open: a missing file runs onCreate, and a file
	 * with an older version runs onUpgrade.
	 */
	public PWLDatabase(Context context, String dbfile) {
		super(context, dbfile, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SQLiteDatabase lDatabase = db;
		if (db.isReadOnly()) {
			lDatabase = getWritableDatabase();
		}
		// Order does not matter here, because no table declares a foreign key and each create
		// method drops only its own table.
		createTeams(lDatabase);
		createNews(lDatabase);
		createPlayers(lDatabase);
		createMatchs(lDatabase);
		createLivenowGoals(lDatabase);
		createTops(lDatabase);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not consulted. Every upgrade, whatever its step, goes
		// through onCreate, whose DROP TABLE IF EXISTS in each create method removes the old
		// tables and their rows.
		SQLiteDatabase lDatabase = db;
		if (db.isReadOnly()){
			lDatabase = getWritableDatabase();
		}
		
		// ATM we do not care about the data, so drop everything and force to refresh
		onCreate(lDatabase);

	}

	private void createTeams(SQLiteDatabase db) {
		// Dropping first lets this run on a database where the table already exists, as it does
		// when onUpgrade calls onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TEAMS);
		// SQLite gives the declared type string NUMERIC affinity, so text that reads as a number
		// is stored as a number. matchday is the only column in this table that may be null.
		String sql = "CREATE TABLE " + Tables.TEAMS + " (" + BaseColumns._ID
				+ " integer PRIMARY KEY AUTOINCREMENT," +
				PWLContract.Teams.COMPETITION + " string NOT NULL," +
				PWLContract.Teams.MATCHDAY + " string," +
				PWLContract.Teams.TEAM_ID + " string NOT NULL," +
				PWLContract.Teams.TEAM_NAME + " string NOT NULL," +
				PWLContract.Teams.TEAM_SHORTNAME + " string NOT NULL," +
				PWLContract.Teams.TEAM_POSITION + " string NOT NULL," +
				PWLContract.Teams.TEAM_POINTS + " string NOT NULL," +
				PWLContract.Teams.TEAM_P + " string NOT NULL," +
				PWLContract.Teams.TEAM_W + " string NOT NULL," +
				PWLContract.Teams.TEAM_D + " string NOT NULL," +
				PWLContract.Teams.TEAM_L + " string NOT NULL," +
				PWLContract.Teams.TEAM_GS + " string NOT NULL," +
				PWLContract.Teams.TEAM_GA + " string NOT NULL," +
				PWLContract.Teams.TEAM_GD + " string NOT NULL)"; 
		db.execSQL(sql);
		db.execSQL("DROP INDEX IF EXISTS teams_index");
		// Indexes team_id, the column the players query joins on through player_team_id.
		db.execSQL("CREATE INDEX IF NOT EXISTS teams_index ON teams ( "
				+ PWLContract.Teams.TEAM_ID + ") ");
	}


	/**
	 * Every news column is NOT NULL, so an insert that leaves out the title, date, text, URL or
	 * image fails with an exception from insertOrThrow in the provider.
	 */
	private void createNews(SQLiteDatabase db) { 	
		db.execSQL("DROP TABLE IF EXISTS " + Tables.NEWS);
		String sql = "CREATE TABLE " + Tables.NEWS + " (" + BaseColumns._ID
				+ " integer PRIMARY KEY AUTOINCREMENT," +
				PWLContract.News.COMPETITION + " string NOT NULL," +
				PWLContract.News.NEWS_TITLE + " string NOT NULL," +
				PWLContract.News.NEWS_DATE + " string NOT NULL, " + 
				PWLContract.News.NEWS_TEXT + " string NOT NULL, " + 
				PWLContract.News.NEWS_URL + " string NOT NULL, " + 			
				PWLContract.News.NEWS_IMAGE + " string NOT NULL)"; 
		db.execSQL(sql);
	}
	
	private void createPlayers(SQLiteDatabase db) {
		Log.i("SQLLLLLL", "CREATE PLAYERS SQL!!!!!!");
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYERS);
		// player_position is the only column declared integer. knownname, name, dorsal, birthdate,
		// height and weight may be null.
		String sql = "CREATE TABLE " + Tables.PLAYERS + " (" + BaseColumns._ID
				+ " integer PRIMARY KEY AUTOINCREMENT," +
				PWLContract.Players.COMPETITION + " string NOT NULL," +
				PWLContract.Players.PLAYER_ID + " string NOT NULL," +
				PWLContract.Players.PLAYER_KNOWNNAME + " string," +
				PWLContract.Players.PLAYER_NAME + " string, " +
				PWLContract.Players.PLAYER_TEAM + " string NOT NULL, " +
				PWLContract.Players.PLAYER_TEAM_ID + " string NOT NULL, " +
				PWLContract.Players.PLAYER_DORSAL + " string, " +
				PWLContract.Players.PLAYER_BIRTHDATE + " string, " +
				PWLContract.Players.PLAYER_HEIGHT + " string, " +
				PWLContract.Players.PLAYER_WEIGHT + " string, " +
				PWLContract.Players.PLAYER_POSITION + " integer NOT NULL)"; 
		db.execSQL(sql);
		db.execSQL("DROP INDEX IF EXISTS players_index");
		// Indexes player_id. Lookups by row id use the _id primary key instead.
		db.execSQL("CREATE INDEX IF NOT EXISTS players_index ON players ( "
				+ PWLContract.Players.PLAYER_ID + ") ");
	}

	private void createMatchs(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.MATCHS);
		// tv and stadium are the only optional columns. The matchday column has the same name as
		// the one in the teams table.
		String sql = "CREATE TABLE " + Tables.MATCHS + " (" + BaseColumns._ID
				+ " integer PRIMARY KEY AUTOINCREMENT," +
				PWLContract.Matchs.COMPETITION + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_MATCHDAY + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_ID + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_LOCAL_SHORTNAME + " string NOT NULL," +
				PWLContract.Matchs.MATCH_VISITOR_SHORTNAME + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_GOALS_LOCAL + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_GOALS_VISITOR + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_STATUS + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_TV + " string, " +
				PWLContract.Matchs.MATCH_STADIUM + " string, " +
				PWLContract.Matchs.MATCH_DAY + " string NOT NULL, " +
				PWLContract.Matchs.MATCH_HOUR + " string NOT NULL)"; 
		db.execSQL(sql);
		db.execSQL("DROP INDEX IF EXISTS matchs_index");
		// Indexes match_id, the value that livenow_goals rows also store in their own match_id
		// column.
		db.execSQL("CREATE INDEX IF NOT EXISTS matchs_index ON matchs ( "
				+ PWLContract.Matchs.MATCH_ID + ") ");
	}
	
	private void createLivenowGoals(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.LIVENOW_GOALS);
		// No index is built for this table, news or tops, so filters on their columns scan the
		// whole table.
		String sql = "CREATE TABLE " + Tables.LIVENOW_GOALS + " (" + BaseColumns._ID
				+ " integer PRIMARY KEY AUTOINCREMENT," +
				PWLContract.LivenowGoals.COMPETITION + " string NOT NULL, " +
				PWLContract.LivenowGoals.MATCH_ID + " string NOT NULL, " +
				PWLContract.LivenowGoals.TEAM_SHORNAME + " string NOT NULL, " +
				PWLContract.LivenowGoals.PLAYER_DORSAL + " string, " +
				PWLContract.LivenowGoals.PLAYER_ID + " string NOT NULL, " +
				PWLContract.LivenowGoals.PLAYER_NAME + " string NOT NULL, " +
				PWLContract.LivenowGoals.MATCH_MINUTE + " string NOT NULL, " +
				PWLContract.LivenowGoals.MATCH_HALF + " string NOT NULL)"; 
		db.execSQL(sql);
	}
	
	private void createTops(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TOPS);
		// The Java constant TOPS_PLAYER_ID names the column tops_id. Like every other figure,
		// tops_quantity uses the string type.
		String sql = "CREATE TABLE " + Tables.TOPS + " (" + BaseColumns._ID
				+ " integer PRIMARY KEY AUTOINCREMENT," +
				PWLContract.Tops.COMPETITION + " string NOT NULL, " +
				PWLContract.Tops.TOPS_CONCEPT + " string NOT NULL, " +
				PWLContract.Tops.TOPS_NAME + " string NOT NULL, " +
				PWLContract.Tops.TOPS_QUANTITY + " string NOT NULL, " +
				PWLContract.Tops.TOPS_PLAYER_ID + " string NOT NULL)"; 
		db.execSQL(sql);
	}


}
