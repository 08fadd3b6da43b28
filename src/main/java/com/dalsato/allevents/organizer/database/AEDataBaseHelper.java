/*
 * Keeps a local SQLite copy of organizer events, organizer profiles and ticket orders in three
 * tables. It creates the tables on first open and adds later columns on upgrade. The store methods
 * turn each model object into ContentValues, then update the row with the same key or insert a new
 * one; events and profiles are cleared first, so those stores replace the whole table. The read
 * methods run SELECT * and map columns to setters by position, so they depend on the column order
 * of the create statements. Each store, read and update method ends with closeDB, which closes the
 * handle the constructor got from getDb.
 */
package com.dalsato.allevents.organizer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalsato.allevents.organizer.model.Account;
import com.dalsato.allevents.organizer.model.EventList;
import com.dalsato.allevents.organizer.model.EventTicketList;

import java.util.ArrayList;

/**
 * Supplies the parent with the file name and version and implements the schema callbacks onCreate
 * and onUpgrade.
 */
public class AEDataBaseHelper  extends AEDatabaseManager {
    /**
     * Handle used by every query below. closeDB closes it, and only getEventExistDetails replaces
     * it when it finds it closed, so other methods run against whatever state the previous call
     * left.
     */
    private SQLiteDatabase db;
    /**
     * Read only by removeAll, to delete the database file by name.
     */
    private Context context;

    /**
     * Passed to the parent on every construction. onUpgrade adds seat_name and category only when
     * the target version equals exactly this value.
     */
    private static final int DATABASE_VERSION = 6;

    private static final String DATABASE_NAME = "ALLEVENTSORGANIZER.db";

    // Table names
	private static final String TABLE_EVENTS = "Events";
	/**
	 * Profiles uses organizer_id as its primary key. Events and Ticket use autoincrement local ids
	 * plus a text key that the store methods match on, and only Events declares that key UNIQUE.
	 */
	private static final String TABLE_PROFILES = "Profiles";
	/**
	 * Reads use column positions from these create statements, e.g. for Ticket 0 is Id_Tlocal, 1
	 * ticket_order_id, 15 updated_on, 16 confirm, 17 form_data and 19 category. A new column must
	 * be appended at the end, as ALTER TABLE ADD COLUMN does, or every index after it shifts.
	 */
	private static final String TABLE_TICKET = "Ticket";

    // Table Events
    private static final String CREATE_TABLE_EVENTS = "CREATE TABLE IF "
            + " NOT EXISTS "+TABLE_EVENTS+" (Id_local INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "event_id" + " TEXT NOT NULL,"
            + "eventname" + " TEXT,"
            + "thumb_url" + " TEXT,"
            + "banner_url" + " TEXT,"
            + "start_time" + " TEXT,"
            + "start_time_display" + " TEXT,"
            + "location" + " TEXT,"
            + "city" + " TEXT,"
            + "label" + " TEXT,"
            + "event_api" + " TEXT,"
            + "share_url" + " TEXT,"
            + "geo_api" + " TEXT,"
            + "latitude" + " TEXT,"
            + "longitude" + " TEXT,"
            + "has_tickets" + " TEXT,"
            + "ticket_url" + " TEXT,"
            + "total_ticket_count" + " INTEGER DEFAULT 0 ,"
    		+ "total_checkin_count" + " INTEGER DEFAULT 0 ,"
            + "confirmed" + " INTEGER DEFAULT '0',"
            + "is_archived" + " TEXT DEFAULT '0',"
            + "UNIQUE(event_id))";

	// Table Profiles

	private static final String CREATE_TABLE_PROFILES = "CREATE TABLE IF "
			+ " NOT EXISTS "+TABLE_PROFILES+"(organizer_id TEXT PRIMARY KEY NOT NULL,"
			+ "name" + " TEXT,"
			+ "about" + " TEXT,"
			+ "website" + " TEXT,"
			+ "facebook_id" + " TEXT,"
			+ "facebook_username" + " TEXT,"
			+ "twitter" + " TEXT,"
			+ "thumb_url" + " TEXT,"
            + "banner_url" + " TEXT,"
			+ "facebookpage" + " TEXT,"
			+ "email" + " TEXT,"
			+ "handle" + " TEXT,"
			+ "is_claimed" + " TEXT,"
			+ "invite_count" + " TEXT,"
			+ "upcoming_events" + " TEXT,"
			+ "followers_count" + " TEXT,"
			+ "type" + " TEXT,"
			+ "verified" + " TEXT,"
			+ "organizer_short_url" + " TEXT,"
			+ "has_email" + " TEXT,"
			+ "organizer_url" + " TEXT,"
			+ "permissions" + " TEXT)";
	
	
	  // Table TICKET
	private static final String CREATE_TABLE_TICKET = "CREATE TABLE IF "
			+ " NOT EXISTS "+ TABLE_TICKET +" (Id_Tlocal INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "ticket_order_id" + " TEXT NOT NULL,"
			+ "event_id" + " TEXT ,"
			+ "transaction_id" + " TEXT ,"
			+ "buyer_name" + " TEXT,"
			+ "buyer_email" + " TEXT ,"
			+ "buyer_phone" + " TEXT ,"
			+ "purchased_on" + " TEXT ,"
			+ "ticket_count" + " TEXT,"
			+ "checked_in" + " TEXT,"
			+ "ticket_type" + " TEXT,"
			+ "ticket_price" + " TEXT,"
			+ "currency" + " TEXT ,"
			+ "note_to_buyer" + " TEXT ,"
			+ "paid" + " TEXT ,"
			+ "updated_on" + " TEXT ,"
			+ "confirm" +" TEXT DEFAULT '0',"
	        + "form_data" + " TEXT DEFAULT '0',"
            + "seat_name" + " TEXT,"
            + "category" + " TEXT)";


    /**
     * Every helper opens the same file at DATABASE_VERSION. The handle is fetched once here and
     * used by the methods below until closeDB closes it.
     */
    public AEDataBaseHelper(Context context, String eventName, int dbVersion)  {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        // The first helper for the database stays referenced from the shared open helper, so it
        // keeps the application context and never an activity.
        this.context = context.getApplicationContext();
        db = getDb();
    }

    /**
     * Empties all three tables, then deletes the database file itself. The first exception is
     * printed and skips the steps after it, and db is not closed here.
     */
    public void removeAll(){
        try{
        	db.delete(TABLE_EVENTS,null, null);
        	db.delete(TABLE_PROFILES,null, null);
        	db.delete(TABLE_TICKET,null, null);
            context.deleteDatabase(DATABASE_NAME);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Creates all three tables from the full current schema, so a fresh file needs none of
     * onUpgrade's ALTER statements. IF NOT EXISTS lets a statement run again without error on an
     * existing table.
     */
    @Override
    public void onCreate(SQLiteDatabase SQL) {
		SQL.execSQL(CREATE_TABLE_PROFILES);
		SQL.execSQL(CREATE_TABLE_EVENTS);
		SQL.execSQL(CREATE_TABLE_TICKET);
    }

    /**
     * Runs the same additions for any version increase, whatever oldVersion is, rather than step
     * by step. An ALTER on a column that already exists throws, and the surrounding try blocks
     * keep that from aborting the callback.
     */
    @Override
    public void onUpgrade(SQLiteDatabase SQL, int oldVersion, int newVersion) {
        if(newVersion > oldVersion){
            try{
            	  // form_data has its own try, so a failure here, such as the column already
            	  // existing, does not stop is_archived from being attempted.
            	  SQL.execSQL("ALTER TABLE "+ TABLE_TICKET +" ADD COLUMN form_data TEXT DEFAULT '0'");
            }catch (Exception e){e.printStackTrace();}
            try {
                try{
                    SQL.execSQL("ALTER TABLE "+ TABLE_EVENTS +" ADD COLUMN is_archived TEXT DEFAULT '0'");
                }catch (Exception e){e.printStackTrace();}
                // Both statements share the outer try, so if seat_name already exists the
                // exception also skips the category statement.
                if (newVersion==6) {
                	SQL.execSQL("ALTER TABLE " + TABLE_TICKET + " ADD COLUMN seat_name TEXT ");
                    SQL.execSQL("ALTER TABLE " + TABLE_TICKET + " ADD COLUMN category TEXT ");
                }
                Log.d("database upgrade", "=============== database upgrade deleted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    

	/**
	 * Replaces the Events table with the given list: it deletes every row, upserts each event by
	 * event_id, and closes db. Because the table was just emptied, the update branch runs only
	 * when the list repeats an event_id. Example: ids A, B, A leave two rows, with A holding the
	 * values of its second entry.
	 */
	public void storeEvent(ArrayList<EventList> eventlist) {
		String QeryDelete = "delete from Events";
		try {
			
			// A failed delete is only logged and the loop still runs, so old rows can stay
			// alongside the new ones.
			db.execSQL(QeryDelete);
			Log.d("database add evnt", "event list database events tables deleted");

		} catch (Exception e) {
			Log.d("database add evnt", " database error " + e.getLocalizedMessage());
		}
		
		// a failure while reading an event stops storing the remaining ones
		try {
			for (int i = 0; i < eventlist.size(); i++) {
				
				EventList event = eventlist.get(i);
				ContentValues contentValues = new ContentValues();
				boolean check;
				contentValues.put("event_id", event.getEvent_id());
				contentValues.put("eventname", event.getEvent_name());
				contentValues.put("thumb_url", event.getThumb_url());
                contentValues.put("banner_url", event.getbanner_url());
				contentValues.put("start_time", event.getStart_time());
				contentValues.put("start_time_display", event.getStart_time_display());
				contentValues.put("location", event.getLocation());
				contentValues.put("city", event.getCity());
				contentValues.put("label", event.getLabel());
				contentValues.put("event_api", event.getEvent_api());
				contentValues.put("share_url", event.getShare_url());
				contentValues.put("geo_api", event.getGeo_api());
				contentValues.put("latitude", event.getLatitude());
				contentValues.put("longitude", event.getLongitude());
				contentValues.put("has_tickets", event.getHas_ticket());
				contentValues.put("ticket_url", event.getTicket_url());
				// Integer.parseInt turns text such as 5 into 5 for the INTEGER count columns, but
				// throws on null or on text such as 12a. That exception skips this row's write and
				// every later event.
				contentValues.put("total_ticket_count",Integer.parseInt(event.getTotal_count()));
                contentValues.put("total_checkin_count",Integer.parseInt(event.getTotal_checkin_count()));
                contentValues.put("confirmed",Integer.parseInt(event.getTotal_conformed()));
				contentValues.put("is_archived",event.getIs_archived());

				try {
					// getEventExistDetails fetches db again if it is closed before it queries. An
					// error in the check or the write is caught here, so only this event is lost
					// and the loop goes on.
					check = getEventExistDetails(event.getEvent_id());
					if (check) {
						db.update(TABLE_EVENTS, contentValues, "event_id = ?", new String[]{String.valueOf(event.getEvent_id())});
					} else {
						db.insert(TABLE_EVENTS, null, contentValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB();
		

	}
	
	/**
	 * Upserts each ticket by ticket_order_id without clearing the table, so tickets from earlier
	 * calls stay. Every ticket in the list gets the same confirm value. Each ticket has its own
	 * try blocks, so a failure affects only that ticket.
	 */
	public void storeTickets(ArrayList<EventTicketList> tlist, String confirm){
		for (int i = 0; i < tlist.size(); i++) {
			
			EventTicketList event = tlist.get(i);
			boolean check;

			ContentValues contentValues = new ContentValues();
			// If a getter throws, the values already put are kept and the upsert below still runs
			// with them. A row without ticket_order_id breaks the NOT NULL rule, and insert
			// reports that by returning -1 rather than throwing.
			try {
				contentValues.put("ticket_order_id", event.getTicket_order_id());
				contentValues.put("event_id", event.getEvent_id());
				contentValues.put("transaction_id", event.getTransaction_id());
				contentValues.put("buyer_name", event.getBuyer_name());
				contentValues.put("buyer_email", event.getBuyer_email());
				contentValues.put("buyer_phone", event.getBuyer_phone());
				contentValues.put("purchased_on", event.getPurchased_on());
				contentValues.put("ticket_count", event.getTicket_count());
				contentValues.put("checked_in", event.getChecked_in());
				contentValues.put("ticket_type", event.getTicket_type());
				contentValues.put("ticket_price", event.getTicket_price());
				contentValues.put("currency", event.getCurrency());
				contentValues.put("note_to_buyer", event.getNote_to_buyer());
				contentValues.put("paid", event.getPaid());
                // String concatenation turns a null updated_on into the text "null" rather than
                // SQL NULL, and readers later get that text back.
                contentValues.put("updated_on",""+ event.getUpdated_on());
                contentValues.put("confirm", confirm);
                contentValues.put("form_data", event.getForm_data());
                contentValues.put("seat_name",event.getSeat_name());
                contentValues.put("category",event.getCategory());

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The lookup ignores event_id, so the update rewrites every row with this
				// ticket_order_id, whichever event it was stored under.
				check = getTicketExistDetails(event.getTicket_order_id());
				if (check) {
					db.update(TABLE_TICKET, contentValues,"ticket_order_id = ?", new String[]{String.valueOf(event.getTicket_order_id())});
				} else {
					db.insert(TABLE_TICKET, null, contentValues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		closeDB();
		
	}
	
	/**
	 * Same mapping and upsert as one pass of the storeTickets loop, for a single ticket, followed
	 * by closeDB.
	 */
	public void storeSingleTicket(EventTicketList event, String confirm){
        ContentValues contentValues = new ContentValues();
        boolean check;
        try {
            contentValues.put("ticket_order_id", event.getTicket_order_id());
            contentValues.put("event_id", event.getEvent_id());
            contentValues.put("transaction_id", event.getTransaction_id());
            contentValues.put("buyer_name", event.getBuyer_name());
            contentValues.put("buyer_email", event.getBuyer_email());
            contentValues.put("buyer_phone", event.getBuyer_phone());
            contentValues.put("purchased_on", event.getPurchased_on());
            contentValues.put("ticket_count", event.getTicket_count());
            contentValues.put("checked_in", event.getChecked_in());
            contentValues.put("ticket_type", event.getTicket_type());
            contentValues.put("ticket_price", event.getTicket_price());
            contentValues.put("currency", event.getCurrency());
            contentValues.put("note_to_buyer", event.getNote_to_buyer());
            contentValues.put("paid", event.getPaid());
            contentValues.put("updated_on",""+ event.getUpdated_on());
            contentValues.put("confirm", confirm);
            contentValues.put("form_data", event.getForm_data());
            contentValues.put("seat_name",event.getSeat_name());
            contentValues.put("category",event.getCategory());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            check = getTicketExistDetails (event.getTicket_order_id());
            if (check) {
                db.update(TABLE_TICKET, contentValues,"ticket_order_id = ?", new String[]{String.valueOf(event.getTicket_order_id())});
            } else {
                db.insert(TABLE_TICKET, null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeDB();

    }

    /**
     * Replaces the Profiles table: deletes all rows, then upserts each account by organizer_id.
     * Only twelve of the twenty-two columns are written, so columns such as twitter, handle or
     * permissions stay NULL on insert.
     */
    public void storeProfiles(ArrayList<Account> plist){
        String QeryDelete = "delete from Profiles";
        
        try {
            
            db.execSQL(QeryDelete);

        } catch (Exception e) {
        	Log.d("database add evnt", " profiles database delet error "+e.getLocalizedMessage());
        }
        
        for (int i = 0; i < plist.size(); i++) {
            
            Account event = plist.get(i);

            boolean check;
            ContentValues contentValues = new ContentValues();
            // Building the values, the existence check and the write share one try, so a failure
            // skips only this profile. A null organizer_id breaks the NOT NULL primary key, and
            // insert returns -1.
            try {
                contentValues.put("organizer_id", event.getorganizer_id());
                contentValues.put("name", event.getname());
                contentValues.put("about", event.getabout());
                contentValues.put("website", event.getwebsite());
                contentValues.put("facebook_id", event.getfacebook_id());                
                contentValues.put("thumb_url", event.getthumb_url());
                contentValues.put("banner_url", event.getbanner_url());
                contentValues.put("email", event.getemail());
                contentValues.put("upcoming_events", event.getupcoming_events());
                contentValues.put("followers_count", event.getfollowers_count());
                contentValues.put("organizer_short_url", event.getorganizer_short_url());
                contentValues.put("organizer_url", event.getorganizer_url());

            	// Since the table was just cleared, this is true only when the list repeats an
            	// organizer_id, and the later entry then overwrites the earlier.
            	check = getProfileExistDetails(event.getorganizer_id());
    			if (check) {
    				db.update(TABLE_PROFILES, contentValues, "organizer_id = ?", new String[]{String.valueOf(event.getorganizer_id())});
    			} else {
    				db.insert(TABLE_PROFILES, null, contentValues);
    			}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        closeDB();
    }
    
    /**
     * Returns the tickets of one event whose confirm column equals the given value, optionally
     * only checked-in ones. The list is empty when nothing matches or the query fails. Columns 1
     * to 19 are read by their create-order positions.
     */
    public ArrayList<EventTicketList> GetAllEventTickets(String eventid, boolean onlyCheckIn, String confirm){
        ArrayList<EventTicketList> arrayList = new ArrayList<EventTicketList>();
        Cursor cursor = null;
        try{
        	if (onlyCheckIn) {
				// checked_in is a TEXT column, so under SQLite's affinity rules the literal 1 is
				// compared as the text 1. Rows holding 1 match; rows holding 0 or true do not.
				cursor = db.rawQuery("SELECT * FROM Ticket WHERE event_id = ? AND checked_in = 1 AND confirm = ?", new String[]{String.valueOf(eventid), String.valueOf(confirm)});
			} else {
				// String.valueOf turns a null eventid or confirm into the text "null", which then
				// matches only rows holding that exact text.
				cursor = db.rawQuery("SELECT * FROM Ticket WHERE event_id = ? and confirm = ?", new String[]{String.valueOf(eventid), String.valueOf(confirm)});
        	}
            if(cursor!=null && cursor.moveToFirst()){
                do{
                    // A row that fails to map is skipped, and reading goes on with the next one.
                    try {
                        EventTicketList eventTicketList = new EventTicketList();
                        eventTicketList.setTicket_order_id(cursor.getString(1));
                        eventTicketList.setEvent_id(cursor.getString(2));
                        eventTicketList.setTransaction_id(cursor.getString(3));
                        eventTicketList.setBuyer_name(cursor.getString(4));
                        eventTicketList.setBuyer_email(cursor.getString(5));
                        eventTicketList.setBuyer_phone(cursor.getString(6));
                        eventTicketList.setPurchased_on(cursor.getString(7));
                        eventTicketList.setTicket_count(cursor.getString(8));
                        eventTicketList.setChecked_in(cursor.getString(9));
                        eventTicketList.setTicket_type(cursor.getString(10));
                        eventTicketList.setTicket_price(cursor.getString(11));
                        eventTicketList.setCurrency(cursor.getString(12));
                        eventTicketList.setNote_to_buyer(cursor.getString(13));
                        eventTicketList.setPaid(cursor.getString(14));
                        eventTicketList.setUpdated_on(cursor.getString(15));
                        eventTicketList.setConfirm(cursor.getString(16));
                        // form_data is set only when the column is not NULL; otherwise the object
                        // keeps its own default.
                        if(cursor.getString(17)!=null) {
                            eventTicketList.setForm_data(cursor.getString(17));
                        }
                        eventTicketList.setSeat_name(cursor.getString(18));
                        eventTicketList.setCategory(cursor.getString(19));



                        arrayList.add(eventTicketList);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        closeDB();
        return arrayList;
    }
    
    /**
     * Reads every Events row into an EventList, mapping columns 1 to 20 by position. The INTEGER
     * count columns come back through getString as decimal text, e.g. 12 as "12". There is no
     * per-row try, so an exception ends the loop and returns the events read so far.
     */
    public ArrayList<EventList> GetAllEventsList(){
        ArrayList<EventList> arrayList = new ArrayList<EventList>();
        Cursor cursor = null;
        try{
             cursor = db.rawQuery("SELECT * FROM Events", null);
            if(cursor!=null && cursor.moveToFirst()){
                do{

                    EventList eventlist = new EventList();
                    eventlist.setEvent_id(cursor.getString(1));
                    eventlist.setEvent_name(cursor.getString(2));                
                    eventlist.setThumb_url(cursor.getString(3));
                    eventlist.setbanner_url(cursor.getString(4));
                    eventlist.setStart_time(cursor.getString(5));
                    eventlist.setStart_time_display(cursor.getString(6));
                    eventlist.setLocation(cursor.getString(7));
                    eventlist.setCity(cursor.getString(8));
                    eventlist.setLabel(cursor.getString(9));
                    eventlist.setEvent_api(cursor.getString(10));
                    eventlist.setShare_url(cursor.getString(11));
                    eventlist.setGeo_api(cursor.getString(12));
                    eventlist.setLatitude(cursor.getString(13));
                    eventlist.setLongitude(cursor.getString(14));
                    eventlist.setHas_ticket(cursor.getString(15));
                    eventlist.setTicket_url(cursor.getString(16));
                    eventlist.setTotal_count(cursor.getString(17));
                    eventlist.setTotal_checkin_count(cursor.getString(18));
                    eventlist.setTotal_conformed(cursor.getString(19));
					eventlist.setIs_archived(cursor.getString(20));

                    arrayList.add(eventlist);
                }
                while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        closeDB();
        return arrayList;



    }
    
    /**
     * Maps each Profiles row back into an Account, using the same twelve columns storeProfiles
     * writes at their create-order positions, e.g. 10 for email and 20 for organizer_url.
     */
    public ArrayList<Account> GetAllProfileList(){
        ArrayList<Account> arrayList = new ArrayList<Account>();
        // The query runs outside the try, so an error here propagates to the caller and closeDB is
        // not reached.
        Cursor cursor = db.rawQuery("SELECT * FROM Profiles", null);
        try{                
            if(cursor!=null && cursor.moveToFirst()){
                do{
                	Account profileList = new Account();
                    profileList.setorganizer_id(cursor.getString(0));
                    profileList.setname(cursor.getString(1));
                    profileList.setabout(cursor.getString(2));
                    profileList.setwebsite(cursor.getString(3));
                    profileList.setfacebook_id(cursor.getString(4));                   
                    profileList.setthumb_url(cursor.getString(7));
                    profileList.setbanner_url(cursor.getString(8));
                    profileList.setemail(cursor.getString(10));
                    profileList.setupcoming_events(cursor.getString(14));
                    profileList.setfollowers_count(cursor.getString(15));
                    profileList.setorganizer_short_url(cursor.getString(18));
                    profileList.setorganizer_url(cursor.getString(20));

                   
                    arrayList.add(profileList);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        closeDB();
        return arrayList;
    }
    
    /**
     * Looks up one organizer by id. Because of limit 1 the returned list holds at most one
     * Account, and it is empty when the id is unknown or the query throws.
     */
    public ArrayList<Account> GetProfileDetailsByID(String organizer_id) {
		  ArrayList<Account> arrayList = new ArrayList<Account>(); 
		  try {	
			  Cursor cursor = db.rawQuery("SELECT * FROM Profiles WHERE organizer_id = ? limit 1", new String[]{String.valueOf(organizer_id)});
			  if(cursor!=null && cursor.moveToFirst()){
		            do{
		            	Account profileList = new Account();
		                profileList.setorganizer_id(cursor.getString(0));
		                profileList.setname(cursor.getString(1));
		                profileList.setabout(cursor.getString(2));
		                profileList.setwebsite(cursor.getString(3));
		                profileList.setfacebook_id(cursor.getString(4));                   
		                profileList.setthumb_url(cursor.getString(7));
                        profileList.setbanner_url(cursor.getString(8));
		                profileList.setemail(cursor.getString(10));
		                profileList.setupcoming_events(cursor.getString(14));
		                profileList.setfollowers_count(cursor.getString(15));
		                profileList.setorganizer_short_url(cursor.getString(18));
		                profileList.setorganizer_url(cursor.getString(20)); 
		                arrayList.add(profileList);
		            }
		            while (cursor.moveToNext());	            
		        }
		        cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		closeDB();	      
		  return arrayList;
	  }
    
      /**
       * Returns the event with this event_id, or null when there is none. UNIQUE(event_id) means
       * at most one row can match.
       */
      public EventList GetEventDetail(String event_id) {
		  EventList event = null;
		  Cursor cursor = db.rawQuery("SELECT * FROM Events WHERE event_id = ?", new String[]{String.valueOf(event_id)});
		  if (cursor != null) {
			  try {
			      if(cursor.moveToFirst()){
		            	event = new EventList();
		            	event.setEvent_id(cursor.getString(1));
		        	    event.setEvent_name(cursor.getString(2));
                        event.setThumb_url(cursor.getString(3));
                        event.setbanner_url(cursor.getString(4));
		        	    event.setStart_time(cursor.getString(5));
		        	    event.setStart_time_display(cursor.getString(6));
		        	    event.setLocation(cursor.getString(7));
		        	    event.setCity(cursor.getString(8));
		        	    event.setLabel(cursor.getString(9));
		        	    event.setEvent_api(cursor.getString(10));
		        	    event.setShare_url(cursor.getString(11));
		        	    event.setGeo_api(cursor.getString(12));
		        	    event.setLatitude(cursor.getString(13));
		        	    event.setLongitude(cursor.getString(14));
		        	    event.setHas_ticket(cursor.getString(15));
		        	    event.setTicket_url(cursor.getString(16));
		        	    event.setTotal_count(cursor.getString(17));
                        event.setTotal_checkin_count(cursor.getString(18));
                        event.setTotal_conformed(cursor.getString(19));
						event.setIs_archived(cursor.getString(20));
			      }
			      // only the first row is used; the cursor is just moved to its end
			      while (cursor.moveToNext()) { }
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
		  cursor.close();
          closeDB();
		  return event;
	  }
	
      /**
       * Returns a ticket only when both its order id and its event match, and null otherwise.
       * seat_name and category are not copied into the result.
       */
      public EventTicketList CheckAndGetTicketDetail(String ticket_order_id, String event_id) {
		  EventTicketList eventTicketList = null;
		  Cursor cursor = db.rawQuery("SELECT * FROM Ticket WHERE ticket_order_id = ? and event_id = ?", new String[]{String.valueOf(ticket_order_id), String.valueOf(event_id)});
		  if (cursor != null) {
			  try {
			      if(cursor.moveToFirst()){
		            	eventTicketList = new EventTicketList();
		            	eventTicketList.setTicket_order_id(cursor.getString(1));
		        	    eventTicketList.setEvent_id(cursor.getString(2));
		        	    eventTicketList.setTransaction_id(cursor.getString(3));
		        	    eventTicketList.setBuyer_name(cursor.getString(4));
		        	    eventTicketList.setBuyer_email(cursor.getString(5));
		        	    eventTicketList.setBuyer_phone(cursor.getString(6));
		        	    eventTicketList.setPurchased_on(cursor.getString(7));
		        	    eventTicketList.setTicket_count(cursor.getString(8));
		        	    eventTicketList.setChecked_in(cursor.getString(9));
		        	    eventTicketList.setTicket_type(cursor.getString(10));
		        	    eventTicketList.setTicket_price(cursor.getString(11));
		        	    eventTicketList.setCurrency(cursor.getString(12));
		        	    eventTicketList.setNote_to_buyer(cursor.getString(13));
		        	    eventTicketList.setPaid(cursor.getString(14));
                        eventTicketList.setConfirm(cursor.getString(16));
                        if (cursor.getString(17)!=null) {
                        	eventTicketList.setForm_data(cursor.getString(17));
                        }
                        // A stored updated_on gets one trailing space appended. A NULL one is
                        // replaced by a fixed timestamp string, so setUpdated_on always receives a
                        // non-null value.
                        if (cursor.getString(15)!=null) {
                            eventTicketList.setUpdated_on(cursor.getString(15)+" ");
                        } else {
                        	eventTicketList.setUpdated_on("2016-04-30 09:47:56");
                        }
			      }
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
		  cursor.close();
          closeDB();
		  return eventTicketList;
	  }
	
    /**
     * Rewrites the stored fields of one ticket and returns the number of rows changed: 0 when none
     * match, -1 when an exception is caught. The row is found by the ticket's order id plus the
     * event_id argument, while the event_id column is set from the ticket object, so when they
     * differ the row moves to the other event.
     */
    public int updateTicketDetail(EventTicketList event, String event_id){
        int update = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("ticket_order_id", event.getTicket_order_id());
            values.put("event_id", event.getEvent_id());
            values.put("transaction_id", event.getTransaction_id());
            values.put("buyer_name", event.getBuyer_name());
            values.put("buyer_email", event.getBuyer_email());
            values.put("buyer_phone", event.getBuyer_phone());
            values.put("purchased_on", event.getPurchased_on());
            values.put("ticket_count", event.getTicket_count());
            values.put("checked_in", event.getChecked_in());
            values.put("ticket_type", event.getTicket_type());
            values.put("ticket_price", event.getTicket_price());
            values.put("currency", event.getCurrency());
            values.put("note_to_buyer", event.getNote_to_buyer());
            values.put("paid", event.getPaid());
            // Stored as given, so a null updated_on becomes SQL NULL, unlike the text "null" the
            // store methods write.
            values.put("updated_on", event.getUpdated_on());
            values.put("confirm", event.getConfirm());
            // A null form_data leaves the stored value untouched. seat_name and category are never
            // changed by this method.
            if(event.getForm_data() != null) {
                values.put("form_data", event.getForm_data());
            }

            update = db.update("Ticket", values, "ticket_order_id = ? AND event_id = ?", new String[]{String.valueOf(event.getTicket_order_id()), String.valueOf(event_id)});

        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDB();
        return update;
    }

	/**
	 * Writes only total_checkin_count for this event and returns the rows updated: 0 if the id is
	 * not stored, -1 if the update throws. That exception is dropped without logging. The column's
	 * INTEGER affinity stores numeric text such as 7 as the integer 7.
	 */
	public int updateEventCheckIns(EventList item){
		 ContentValues values = new ContentValues();         
		 values.put("total_checkin_count", item.getTotal_checkin_count());	            
		 int update = -1;
		 try {
			 update =  db.update("Events", values, "event_id = ?", new String[]{String.valueOf(item.getEvent_id())});
		 } catch (Exception e) {
		 }
		 closeDB();
		 return update;
	}

	/**
	 * Same pattern and return values as updateEventCheckIns, but for total_ticket_count.
	 */
	public int updateEventTotalCount(EventList item){
		ContentValues values = new ContentValues();
		values.put("total_ticket_count", item.getTotal_count());
		int update = -1;
		try {
			update =  db.update("Events", values, "event_id = ?", new String[]{String.valueOf(item.getEvent_id())});
		} catch (Exception e) {
		}
		closeDB();
		return update;
	}

    /**
     * Closes db only when it exists and is still open, so a second call does nothing. The field
     * still refers to the closed handle afterwards.
     */
    public void closeDB() {
        if (db != null && db.isOpen())
            db.close();
    }

	/**
	 * Reports whether an Events row has this event_id. It is the only method that takes a new
	 * handle from getDb when db is closed, and it does so before querying.
	 */
	public boolean getEventExistDetails(String event_id){

		if(!db.isOpen()) {
			db = getDb();
		}
		String countQuery = "SELECT * FROM Events WHERE event_id = ? limit 1";
		Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(event_id)});

		// getCount is 0 or 1 because of limit 1.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;

	}

	/**
	 * Matches on ticket_order_id alone, across all events. Unlike getEventExistDetails it uses db
	 * as it is, so on a closed handle the query throws into the caller's catch.
	 */
	public boolean getTicketExistDetails(String ticket_order_id){

		String countQuery = "SELECT * FROM Ticket WHERE ticket_order_id = ? limit 1";
		Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(ticket_order_id)});

		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;

	}

	/**
	 * Same presence test on organizer_id, with the same closed-handle behaviour as
	 * getTicketExistDetails.
	 */
	public boolean getProfileExistDetails(String organizer_id){

		String countQuery = "SELECT * FROM Profiles WHERE organizer_id = ? limit 1";
		Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(organizer_id)});

		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;

	}
}
