/*
 * Opens the "universal-template" SQLite database lazily and hands out DAOs from one shared
 * greenDAO session. Every DAO getter goes through getSession, so the first call creates the
 * session and records the Context it was given. Later calls ignore their Context argument.
 * getContext and getPackageName read that recorded Context, so they work only after some DAO
 * getter has run.
 */
package com.lanreno.universal.template.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanreno.universal.template.models.CategoryDao;
import com.lanreno.universal.template.models.CategoryItemDao;
import com.lanreno.universal.template.models.DaoMaster;
import com.lanreno.universal.template.models.DaoSession;
import com.lanreno.universal.template.models.FieldDao;
import com.lanreno.universal.template.models.ItemDao;

/**
 * Maintains the methods for getting the DAO objects.
 */
public class DBHelper {
	private static DaoSession session;
	private static Context context;
	/**
	 * The Context matters only on the first call. Once session is set, c is ignored, which is why
	 * Category and Field can pass null.
	 */
	private static DaoSession getSession(Context c) {
		if (null == session) {
			// In greenDAO, DevOpenHelper drops and recreates all tables when the schema version
			// changes.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(c, "universal-template", null);
			SQLiteDatabase db = helper.getWritableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			context = c;
			session = daoMaster.newSession();
		}
		return session;
	}
	
	/**
	 * Throws NullPointerException if no DAO getter has run yet, because context is set only inside
	 * getSession.
	 */
	public static String getPackageName() {
		return context.getPackageName();
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static CategoryDao getCategoryDao(Context c) {
		return getSession(c).getCategoryDao();
	}
	
 	public static FieldDao getFieldDao(Context c) {
		return getSession(c).getFieldDao();
	}
	
 	public static ItemDao getItemDao(Context c) {
		return getSession(c).getItemDao();
	}
	
 	public static CategoryItemDao getCategoryItemDao(Context c) {
		return getSession(c).getCategoryItemDao();
	}
}
