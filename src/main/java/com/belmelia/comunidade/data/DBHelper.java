/*
 * Stores the app's local data in one SQLite database: citizen requests with their attached file
 * paths, evaluation answers, answered survey questions and saved beacons. Callers get the single
 * shared helper through get() and call its query methods, which open the database on demand;
 * closedb() releases it. Requests and their files live in separate tables linked by the request
 * id, so a request read back gets its file list from a second query. A request is "unsent" while
 * its sentdate is NULL, and it becomes sent when updateRequest(id, rid) stores a timestamp.
 * Beacons move between pending (sync 0) and synced states through saveMoraqui, updateMoraqui and
 * syncMoraqui.
 */
package com.belmelia.comunidade.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.XmlUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Only one instance exists at a time; the private constructor forces callers through get().
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the one stored in the file and calls onUpgrade
     * when it is higher.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "unicorn.db";

	private HashMap hp;
    /**
     * Shared instance created lazily by get(Context) and cleared by closedb().
     */
    private static DBHelper _inst = null;

	private static final String TABLE_REQUEST = "requests";
    private static final String TABLE_REQUESTFILES = "requestfiles";
	private static final String TABLE_AREASINTERESSE = "areasinteresse";
	private static final String TABLE_ANSWEREDQUESTIONS = "answeredquestions";
	private static final String TABLE_MORAQUI_LIST = "MORAQUI_LIST";
    private static final String TABLE_EVALUATION = "evaluation";

    // Requests table column names
	private static final String COLUMN_REQUEST_ID = "id";
	private static final String COLUMN_REQUEST_TYPE = "type";
	private static final String COLUMN_REQUEST_STYPE = "stype";
	private static final String COLUMN_REQUEST_RID = "rid";
	private static final String COLUMN_REQUEST_TITLE = "title";
    private static final String COLUMN_REQUEST_DESCRIPTION = "description";
	private static final String COLUMN_REQUEST_DATA = "data";
	private static final String COLUMN_REQUEST_CREATED = "created";
	private static final String COLUMN_REQUEST_SENTDATE = "sentdate";
	private static final String COLUMN_REQUEST_LATITUDE = "latitude";
	private static final String COLUMN_REQUEST_LONGITUDE = "longitude";
	private static final String COLUMN_REQUEST_SERVICEID = "serviceid";

    private static final String COLUMN_REQUESTFILES_ID = "id";
    private static final String COLUMN_REQUESTFILES_IDREQUEST = "idrequest";
    private static final String COLUMN_REQUESTFILES_FILEPATH = "filepath";

	private static final String COLUMN_AREASINTERESSE_ID = "id";
	private static final String COLUMN_ANSWEREDQUESTIONS_ID = "id";
	private static final String COLUMN_ANSWEREDQUESTIONS_SONDAGEMID = "sondagemid";
	private static final String COLUMN_ANSWEREDQUESTIONS_QUESTIONID = "questionid";
	private static final String COLUMN_ANSWEREDQUESTIONS_DATEOFANSWER = "dateofanswer";

	
	/**
	 * Beacon rows use "_id" as their key, while every other table here uses "id".
	 */
	private static final String COLUMN_MORAQUI_ID = "_id";
	private static final String COLUMN_MORAQUI_DATE_CREATION = "date_creation";
	private static final String COLUMN_MORAQUI_DATE_SAVE = "date_save";
	private static final String COLUMN_MORAQUI_LABEL = "label";
	private static final String COLUMN_MORAQUI_SAVE_WITH_LABEL = "savedWithLabel";
	private static final String COLUMN_MORAQUI_CODE = "code";
	private static final String COLUMN_MORAQUI_SYNC = "sync";

    private static final String COLUMN_EVALUATION_ID = "id";
    private static final String COLUMN_EVALUATION_AREAID = "areaid";
    private static final String COLUMN_EVALUATION_EVALUATIONID = "evaluationid";
    private static final String COLUMN_EVALUATION_ANSWEREDQUESTIONS = "answeredquestions";


	/**
	 * Timestamps (created, sentdate) are stored as epoch milliseconds in integer columns, and
	 * coordinates as real numbers.
	 */
	private static final String REQUEST_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_REQUEST + "(" + 
			COLUMN_REQUEST_ID + " integer PRIMARY KEY, " +
			COLUMN_REQUEST_TYPE + " integer, " +
            COLUMN_REQUEST_STYPE + " text, " +
			COLUMN_REQUEST_RID + " text, " +
			COLUMN_REQUEST_TITLE + " text, " +
            COLUMN_REQUEST_DESCRIPTION + " text, " +
			COLUMN_REQUEST_DATA + " text, " +
			COLUMN_REQUEST_CREATED + " integer, " +
			COLUMN_REQUEST_SENTDATE + " integer, " +
			COLUMN_REQUEST_LATITUDE + " real, " +
			COLUMN_REQUEST_LONGITUDE + " real, " +
			COLUMN_REQUEST_SERVICEID + " text " +
			");";

    private static final String REQUESTFILES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_REQUESTFILES + "(" +
                    COLUMN_REQUESTFILES_ID + " integer PRIMARY KEY, " +
                    COLUMN_REQUESTFILES_IDREQUEST + " integer, " +
                    COLUMN_REQUESTFILES_FILEPATH + " text" +
                    ");";

	private static final String AREASINTERESSE_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_AREASINTERESSE + "(" +
			COLUMN_AREASINTERESSE_ID + "integer PRIMARY KEY" +
			");";

	private static final String ANSWEREDQUESTIONS_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_ANSWEREDQUESTIONS + "(" +
			COLUMN_ANSWEREDQUESTIONS_ID + " integer PRIMARY KEY, " +
			COLUMN_ANSWEREDQUESTIONS_SONDAGEMID + " integer, " +
			COLUMN_ANSWEREDQUESTIONS_QUESTIONID + " integer, " +
			COLUMN_ANSWEREDQUESTIONS_DATEOFANSWER + " integer" +
			");";

    /**
     * Both dates are stored as text holding epoch milliseconds, and the sync and savedWithLabel
     * flags as 0/1 integers.
     */
    private static final String MORAQUI_LIST_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MORAQUI_LIST + "(" +
                    COLUMN_MORAQUI_ID + " integer PRIMARY KEY, " +
                    COLUMN_MORAQUI_LABEL + " text, " +
                    COLUMN_MORAQUI_CODE + " text NOT NULL, " +
                    COLUMN_MORAQUI_DATE_CREATION + " text NOT NULL, " +
                    COLUMN_MORAQUI_DATE_SAVE + " text," +
                    COLUMN_MORAQUI_SYNC + " integer NOT NULL, " +
                    COLUMN_MORAQUI_SAVE_WITH_LABEL + " integer NOT NULL " +
                    ");";

    private static final String EVALUATION_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_EVALUATION + "(" +
                    COLUMN_EVALUATION_ID + " integer PRIMARY KEY, " +
                    COLUMN_EVALUATION_AREAID + " integer, " +
                    COLUMN_EVALUATION_EVALUATIONID + " integer, " +
                    COLUMN_EVALUATION_ANSWEREDQUESTIONS + " text" +
                    ");";
			
	/**
	 * Returns the shared helper and builds it on the first call. Later calls ignore the context
	 * argument until closedb() resets the instance.
	 */
	public static DBHelper get(Context context) {
		if(_inst == null) {
			_inst = new DBHelper(context);
		}
		return _inst;
	}

    /**
     * Closes the open database and drops the instance, so the next get() builds a new helper that
     * reopens the file.
     */
    public static void closedb() {
        if (_inst != null){
            _inst.close();            //call close function  to close the database
        }

        _inst = null;
    }

	/**
	 * Same as get(Context), using the application context from App so callers need no Context of
	 * their own.
	 */
	public static DBHelper get() {
		return get(App.getAppContext());
	}

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so running it again only adds tables that
     * are absent.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(REQUEST_TABLE_CREATE);
        database.execSQL(REQUESTFILES_TABLE_CREATE);
		database.execSQL(AREASINTERESSE_TABLE_CREATE);
		database.execSQL(ANSWEREDQUESTIONS_TABLE_CREATE);
        database.execSQL(MORAQUI_LIST_CREATE);
        database.execSQL(EVALUATION_TABLE_CREATE);
    }

    // Method is called during an upgrade of the database
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Existing tables and their data are kept as they are; only tables absent from the file
        // are created.
        onCreate(database);
    }

	/**
	 * Removes requests created more than five days ago, together with their file rows.
	 */
	public void clean() {
		SQLiteDatabase database = getWritableDatabase();
		// Drops a "listas" table if it is present in the file.
		database.execSQL("DROP TABLE IF EXISTS " + "listas");

        // Cutoff is now minus five days. For example, a current time of 1,000,000,000,000 ms gives
        // a cutoff of 999,568,000,000 ms.
        Calendar dateLimit = Calendar.getInstance();
        dateLimit.add(Calendar.DATE, -5);





        // File rows go first because their subquery finds the old request ids in the requests
        // table; deleting the requests first would leave these file rows unmatched.
        database.execSQL("delete from " + TABLE_REQUESTFILES + " where "+ COLUMN_REQUESTFILES_IDREQUEST + " in ( select "+ COLUMN_REQUEST_ID +" from "+ TABLE_REQUEST+" where "+ COLUMN_REQUEST_CREATED +" < " + (dateLimit.getTimeInMillis()) +" )" );
        database.execSQL("delete from " + TABLE_REQUEST + " where "+ COLUMN_REQUEST_CREATED +" < " + (dateLimit.getTimeInMillis()));


    }

    /**
     * Inserts a new evaluation row. Calling it twice for the same evaluationID adds a second row;
     * checkEvaluationExists can be used to choose between this and updateEvaluation.
     */
    public void addEvaluation (long areaID,long evaluationID,String answeredQuestions) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_EVALUATION_AREAID, areaID);
        values.put(COLUMN_EVALUATION_EVALUATIONID, evaluationID);
        values.put(COLUMN_EVALUATION_ANSWEREDQUESTIONS, answeredQuestions);

        database.insert(TABLE_EVALUATION, null, values);
    }

    public void updateEvaluation (long evaluationID,String answeredQuestions) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_EVALUATION_ANSWEREDQUESTIONS, answeredQuestions);

        // Replaces the answers text on every row with this evaluationID; zero rows change when
        // none exists.
        database.update(TABLE_EVALUATION, values, COLUMN_EVALUATION_EVALUATIONID +" = "+evaluationID, null);
    }

    public void deleteEvaluation (long evaluationID) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Deletes every row with this evaluationID.
        database.delete(TABLE_EVALUATION, COLUMN_EVALUATION_EVALUATIONID +" = "+evaluationID, null);
    }

    /**
     * Returns true when at least one evaluation row has this evaluationID.
     */
    public boolean checkEvaluationExists(long evaluationID) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + COLUMN_EVALUATION_ANSWEREDQUESTIONS + " from " + TABLE_EVALUATION + " WHERE " + COLUMN_EVALUATION_EVALUATIONID + " ='" + evaluationID + "'", null);
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the stored answers text for an evaluation, or "" when no row matches.
     */
    public String getEvaluation(long evaluationID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String answeredQuestions = "";

        Cursor cursor = db.rawQuery("SELECT " + COLUMN_EVALUATION_ANSWEREDQUESTIONS + " from " + TABLE_EVALUATION + " WHERE " + COLUMN_EVALUATION_EVALUATIONID + " ='" + evaluationID + "'", null);

        cursor.moveToFirst();

        // When several rows match, the loop keeps overwriting the value, so the last row the
        // cursor returns is the one reported.
        while (!cursor.isAfterLast()) {
            answeredQuestions = cursor.getString(cursor.getColumnIndex(COLUMN_EVALUATION_ANSWEREDQUESTIONS));
            cursor.moveToNext();
        }

        cursor.close();
        return answeredQuestions;
    }
	
	//Request Control
	long createRequest(long type, String stype, String title, String description, String data, List<String> files, double latitude, double longitude, boolean existsLocation, long serviceid) {
		// Inserts the request with created set to now and sentdate left NULL, so it is listed as
		// unsent. Then inserts one requestfiles row for each file path and returns the new request
		// id.
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(COLUMN_REQUEST_TYPE, type);
		values.put(COLUMN_REQUEST_STYPE, stype);
		values.put(COLUMN_REQUEST_TITLE, title);
        values.put(COLUMN_REQUEST_DESCRIPTION, description);
		values.put(COLUMN_REQUEST_DATA, data);
		values.put(COLUMN_REQUEST_CREATED, Calendar.getInstance().getTimeInMillis());
		values.put(COLUMN_REQUEST_SERVICEID, serviceid);
		// Without a location, latitude and longitude stay NULL in the row.
		if(existsLocation) {
			values.put(COLUMN_REQUEST_LATITUDE, latitude);
			values.put(COLUMN_REQUEST_LONGITUDE, longitude);
		}

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long requestid = database.insert(TABLE_REQUEST, null, values);

        // A null file list adds no file rows; an empty list does the same.
        if(files!=null)
            for (String file: files)
            {
                ContentValues val  = new ContentValues();
                val.put(COLUMN_REQUESTFILES_IDREQUEST, requestid);
                val.put(COLUMN_REQUESTFILES_FILEPATH, file);
                database.insert(TABLE_REQUESTFILES, null, val);
            }



        return requestid;
    }

    /**
     * Overwrites every field of an existing request, resets created to now and returns the number
     * of rows updated (0 when the id is unknown).
     */
    long updateRequest(long id ,long type, String stype, String title, String description, String data, List<String> files, double latitude, double longitude, boolean existsLocation, long serviceid) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_REQUEST_ID, id);
        values.put(COLUMN_REQUEST_TYPE, type);
        values.put(COLUMN_REQUEST_STYPE, stype);
        values.put(COLUMN_REQUEST_TITLE, title);
        // Puts an empty string into sentdate instead of a timestamp.
        values.put(COLUMN_REQUEST_SENTDATE, "");
        values.put(COLUMN_REQUEST_DESCRIPTION, description);
        values.put(COLUMN_REQUEST_DATA, data);
        values.put(COLUMN_REQUEST_CREATED, Calendar.getInstance().getTimeInMillis());
        values.put(COLUMN_REQUEST_SERVICEID, serviceid);

        Log.w("CHECK","Inserting Record - data=" + data);
        // When existsLocation is false the coordinate columns are not touched, so any earlier
        // values remain.
        if(existsLocation) {
            values.put(COLUMN_REQUEST_LATITUDE, latitude);
            values.put(COLUMN_REQUEST_LONGITUDE, longitude);
        }

        long rowsUpdated = database.update(TABLE_REQUEST,values, COLUMN_REQUEST_ID + " = "+id,  null);

        // New paths are added next to the files already linked to this request; existing
        // requestfiles rows are not removed here.
        if(files!=null)
            for (String file: files)
            {
                ContentValues val  = new ContentValues();
                val.put(COLUMN_REQUESTFILES_IDREQUEST, id);
                val.put(COLUMN_REQUESTFILES_FILEPATH, file);
                database.insert(TABLE_REQUESTFILES, null, val);
            }



        return rowsUpdated;
    }

	/**
	 * Records that a request was sent: it stores now as sentdate and the rid given by the caller,
	 * so the request drops out of unsent-only queries. It returns true whether or not a row
	 * matched.
	 */
	public boolean updateRequest(long requestID, String rid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_REQUEST_SENTDATE, Calendar.getInstance().getTimeInMillis());
		values.put(COLUMN_REQUEST_RID, rid);

		database.update(TABLE_REQUEST,values, COLUMN_REQUEST_ID + " = ? ", new String[] {
		        Long.toString(requestID)
		} );
		
		return true;
	}

    /**
     * Returns requests ordered by id, with only those whose sentdate is NULL when unsentOnly is
     * true. Each one comes back with its file list.
     */
    public List<Request> getRequests(boolean unsentOnly) {
        List<Request> listRequests = new ArrayList<>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + TABLE_REQUEST + (unsentOnly?" where " + COLUMN_REQUEST_SENTDATE + " is null ":"") + " order by " + COLUMN_REQUEST_ID, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            listRequests.add(getRequest(cursor,database));
            cursor.moveToNext();
        }
        cursor.close();

        return listRequests;
    }

    public List<Request> getRequests(boolean unsentOnly, long type) {
        List<Request> listRequests = new ArrayList<>();

        SQLiteDatabase database = getReadableDatabase();
        // The type condition sits inside the unsent-only branch, so with unsentOnly false every
        // request is returned whatever its type.
        Cursor cursor = database.rawQuery("select * from " + TABLE_REQUEST + (unsentOnly?" where " + COLUMN_REQUEST_SENTDATE + " is null " + "AND " + COLUMN_REQUEST_TYPE + " ='" + type + "'":"") + " order by " + COLUMN_REQUEST_ID, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            listRequests.add(getRequest(cursor,database));
            cursor.moveToNext();
        }
        cursor.close();

        return listRequests;
    }

    /**
     * Looks up a request by its rid and returns the first match, or null when none matches.
     */
    public Request getRequest(String rid) {
        Request r = null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + TABLE_REQUEST + " where rid = ?", new String[] {String.valueOf(rid)});

        cursor.moveToFirst();

        // The break means at most the first row is mapped, so the loop acts as an if.
        while (!cursor.isAfterLast()) {
            r = getRequest(cursor,database);

            break;
        }
        cursor.close();

        return r;
    }

    /**
     * Maps the cursor's current row to a Request and runs a second query on the same database for
     * its files. The caller keeps ownership of the cursor and moves it.
     */
    private Request getRequest(Cursor cursor, SQLiteDatabase database){
        Request request = new Request();
        request.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_ID)));
        request.setType(cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_TYPE)));
        request.setTypeName(cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_STYPE)));
        request.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_TITLE)));
        request.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_DESCRIPTION)));
        request.setData(cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_DATA)));
        request.setCreated(new Timestamp(cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_CREATED))));
        request.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_REQUEST_LATITUDE)));
        request.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_REQUEST_LONGITUDE)));
        request.setServiceId(cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_SERVICEID)));
        // A sentdate read back as 0 gives a null sent date. For example, 0 gives null, while
        // 1,500,000,000,000 gives a Timestamp for that instant.
        request.setSentDate((cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_SENTDATE)))!=0?new Timestamp(cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_SENTDATE))):null);

        request.setFiles(getRequestFiles(database, request.getId()));

        return request;
    }

    /**
     * Returns one [latitude, longitude] pair for each rid found, in the order of the input list. A
     * rid with no matching request adds nothing, so the result can be shorter than rids and
     * positions may not line up.
     */
    public List<ArrayList<Double>> getLatLng(List<String> rids) {
        List<ArrayList<Double>> listLatLng = new ArrayList<>();
        Cursor r = null;
        SQLiteDatabase database = getReadableDatabase();

        for (String rid: rids
             ) {
            // Closes the cursor from the previous rid before it is replaced by a new query.
            if (r != null)
                r.close();
            r = database.rawQuery("select * from " + TABLE_REQUEST + " where rid = ?", new String[] {String.valueOf(rid)});

            r.moveToFirst();

            while (!r.isAfterLast()) {
                Request request = getRequest(r,database);
                ArrayList<Double> latlng = new ArrayList<>();
                latlng.add(request.getLatitude());
                latlng.add(request.getLongitude());
                listLatLng.add(latlng);



                // Only the first request for each rid is used.
                break;
            }
        }

        if (r != null)
            r.close();

        return listLatLng;
    }

    /**
     * Returns the file paths linked to a request in insertion order (by file row id), or an empty
     * list when there are none.
     */
    public List<String> getRequestFiles(SQLiteDatabase database, long requestID){
        List<String> listFiles = new ArrayList<>();
        Cursor fileCursor = database.rawQuery("select * from " + TABLE_REQUESTFILES + " where "+COLUMN_REQUESTFILES_IDREQUEST+" = "+ requestID +" order by " + COLUMN_REQUESTFILES_ID, null);

        fileCursor.moveToFirst();

        while (!fileCursor.isAfterLast()) {
            listFiles.add(fileCursor.getString(fileCursor.getColumnIndex(COLUMN_REQUESTFILES_FILEPATH)));
            fileCursor.moveToNext();
        }
        fileCursor.close();

        return listFiles;
    }

	/**
	 * Stamps the answer time for a survey question: it updates the existing row and inserts a new
	 * one only when the update touched zero rows. Calling it again refreshes dateofanswer to now.
	 */
	public void setQuestionAnswered(String sondagemID, String questionID) {
		SQLiteDatabase database = getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_ANSWEREDQUESTIONS_SONDAGEMID,sondagemID);
		contentValues.put(COLUMN_ANSWEREDQUESTIONS_QUESTIONID,questionID);
		contentValues.put(COLUMN_ANSWEREDQUESTIONS_DATEOFANSWER,Calendar.getInstance().getTimeInMillis());
		if(database.update(TABLE_ANSWEREDQUESTIONS, contentValues, COLUMN_ANSWEREDQUESTIONS_SONDAGEMID + " = ? AND " + COLUMN_ANSWEREDQUESTIONS_QUESTIONID + " = ?",
				new String[] {sondagemID,questionID})==0)
			database.insertWithOnConflict(TABLE_ANSWEREDQUESTIONS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Looks only at the first matching row. It returns true when that answer's time is strictly
	 * before date, and false when the time is at or after date or when no row exists.
	 */
	public boolean isQuestionAnswered(String sondagemID, String questionID,Date date) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from " + TABLE_ANSWEREDQUESTIONS + " where "+COLUMN_ANSWEREDQUESTIONS_SONDAGEMID+" = ? and  "+COLUMN_ANSWEREDQUESTIONS_QUESTIONID+" = ?",
				new String[] {String.valueOf(sondagemID), String.valueOf(questionID)});
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			if (new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_ANSWEREDQUESTIONS_DATEOFANSWER))).before(date)) {
				cursor.close();
				return true;
			}
			else {
				cursor.close();
				return false;
			}
		}
		
		cursor.close();
		return false;
	}

    /**
     * Null or empty input returns null; anything else is passed to XmlUtils.serialize.
     */
    public String getFile(byte[] image) {
        if(image==null || image.length == 0)
            return null;
        return XmlUtils.serialize(image);
    }

    /**
     * Null or empty input returns null; anything else is passed to XmlUtils.deserialize.
     */
    public byte[] getFile(String image){
        if (image==null || image.length() == 0)
            return null;
        return XmlUtils.deserialize(image);
    }

	/**
	 * save moraqui beacon in dB
	 * @param code : code of beacon
	 * @param dateCreation : date of its creation
	 * @return ID of saved row
	 */
	public long saveMoraqui(String code, long dateCreation){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_MORAQUI_CODE, code);
		// Stored as text, so "order by date_creation" compares strings; values with the same
		// number of digits sort the same as their numbers.
		cv.put(COLUMN_MORAQUI_DATE_CREATION, String.valueOf(dateCreation));
		cv.put(COLUMN_MORAQUI_SYNC, 0); //0 for false;
		cv.put(COLUMN_MORAQUI_SAVE_WITH_LABEL, 0); //0 for false;
		return db.insert(TABLE_MORAQUI_LIST, null, cv);
	}
	
	/**
	 * update moraqui beacon label and save date
	 * @param id : id of row in db
	 * @param label : label of the beacon
	 * @param dateModif : date of last change of this beacon
	 */
	public void updateMoraqui(long id, String label, long dateModif){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The row also gets marked with savedWithLabel 1 and sync 0, so an edited beacon is listed
		// as pending again until syncMoraqui(id, true) runs.
		cv.put(COLUMN_MORAQUI_ID, id);
		cv.put(COLUMN_MORAQUI_LABEL, label);
		cv.put(COLUMN_MORAQUI_DATE_SAVE, String.valueOf(dateModif));
		cv.put(COLUMN_MORAQUI_SYNC, 0); //0 for false;
        cv.put(COLUMN_MORAQUI_SAVE_WITH_LABEL, 1); //1 for true;
		db.update(TABLE_MORAQUI_LIST, cv, COLUMN_MORAQUI_ID + "=" + id, null);
	}
	
	/**
	 * set sync flag for moraqui beacon
	 * @param id : id of row in db
	 * @param isSync : true/false
	 */
	public void syncMoraqui(long id, boolean isSync){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The boolean is stored as 1 or 0, matching the values the pending filter checks.
		int sync = isSync ? 1 : 0;
		cv.put(COLUMN_MORAQUI_SYNC, sync);
		db.update(TABLE_MORAQUI_LIST, cv, COLUMN_MORAQUI_ID + "=" + id, null);
	}
	
	/**
	 * Check if there is no moraqui beacon saved with a label
	 * @return true if none is saved with a label, false if not
	 */	
	public boolean isMoraquiSavedListsEmpty(){
		SQLiteDatabase database = getReadableDatabase();
		String where = " where " + COLUMN_MORAQUI_SAVE_WITH_LABEL + "= 1" ;
		Cursor cursor = database.rawQuery("select * from " + TABLE_MORAQUI_LIST + where, null);
		// moveToFirst returns false for an empty result, so no labelled beacon gives true.
		boolean result = !cursor.moveToFirst();
		cursor.close();
		return result;	
	}
	
	/**
	 * get moraqui beacons sorted by Date Creation ASC
	 * @param pendingBeaconsOnly : Yes - only beacons that are not synced & No - synced beacons as well
	 * @return : a list of Moraqui
	 */
	public List<Moraqui> getMoraquisPending(boolean pendingBeaconsOnly){
		List<Moraqui> mList = new ArrayList<Moraqui>();
		SQLiteDatabase database = getReadableDatabase();
		
		// With pendingBeaconsOnly, only rows whose sync flag is 0 are returned.
		String where = pendingBeaconsOnly? " where " + COLUMN_MORAQUI_SYNC + "= 0" : "";
		String orderBy = " order by " + COLUMN_MORAQUI_DATE_CREATION;
		
		Cursor cursor = database.rawQuery("select * from " + TABLE_MORAQUI_LIST + where + orderBy, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()){
			mList.add(getMoraqui(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		
		return mList;
	}
	
	/**
	 * get Moraqui Beacons sorted by Date Save (for last modification) Desc
	 * @param withLabelsOnly : Yes - get only the beacons that have labels & No - get all beacons
	 * @return : a list of Moraqui beacons
	 */	
	public List<Moraqui> getMoraquisToDisplay(boolean withLabelsOnly){
		List<Moraqui> mList = new ArrayList<Moraqui>();
		SQLiteDatabase database = getReadableDatabase();
		
		String where = withLabelsOnly? " where " + COLUMN_MORAQUI_SAVE_WITH_LABEL + "= 1" : "";
		// Beacons never labelled have a NULL date_save, which SQLite places after every value in a
		// DESC order, so they come last.
		String orderBy = " order by " + COLUMN_MORAQUI_DATE_SAVE + " DESC";
		
		Cursor cursor = database.rawQuery("select * from " + TABLE_MORAQUI_LIST + where + orderBy, null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()){
			mList.add(getMoraqui(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return mList;
		
	}
	
	private Moraqui getMoraqui(Cursor cursor){
		Moraqui m = new Moraqui();
		
		m.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_MORAQUI_ID)));
		m.setCode(cursor.getString(cursor.getColumnIndex(COLUMN_MORAQUI_CODE)));
		m.setLabel(cursor.getString(cursor.getColumnIndex(COLUMN_MORAQUI_LABEL)));
		m.setSync(cursor.getInt(cursor.getColumnIndex(COLUMN_MORAQUI_SYNC)));
		m.setWithLabel(cursor.getInt(cursor.getColumnIndex(COLUMN_MORAQUI_SAVE_WITH_LABEL)));
		// Both date columns hold digit strings and are read back as longs.
		m.setDateCreation(cursor.getLong(cursor.getColumnIndex(COLUMN_MORAQUI_DATE_CREATION)));
		m.setDateSave(cursor.getLong(cursor.getColumnIndex(COLUMN_MORAQUI_DATE_SAVE)));
		return m;		
	}
}
