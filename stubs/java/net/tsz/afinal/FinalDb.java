// Stand-in for afinal's FinalDb (the library is not served): a small object store over Android's
// SQLite with the calls the app makes, written from its callers.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores objects of plain classes in the SQLite database named at create(): one table per class
 * (its @Table name, else the class name), one column per String, number or boolean field (the
 * @Id field in the column @Id names, as primary key; booleans as 0/1). Other fields aren't stored.
 */
public class FinalDb {

	private static final HashMap<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private FinalDb(Context context, String dbName) {
		db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * The store kept in the database dbName; isDebug is not used.
	 */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
		FinalDb finalDb = instances.get(dbName);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context, dbName);
			instances.put(dbName, finalDb);
		}
		return finalDb;
	}

	/**
	 * Inserts the object as a new row; false when the row can't be inserted (e.g. its id is taken).
	 */
	public synchronized boolean save(Object entity) {
		checkTable(entity.getClass());
		ContentValues values = new ContentValues();
		for (Field field : storedFields(entity.getClass())) {
			try {
				Object value = field.get(entity);
				String column = columnName(field);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? 1 : 0);
				} else {
					values.put(column, value.toString());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return db.insert(tableName(entity.getClass()), null, values) != -1;
	}

	/**
	 * The objects whose rows match the SQL condition, in the given SQL order (either may be null).
	 */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		checkTable(clazz);
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = db.query(tableName(clazz), null, strWhere, null, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(clazz, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		db.delete(tableName(clazz), strWhere, null);
	}

	public synchronized void deleteAll(Class<?> clazz) {
		checkTable(clazz);
		db.delete(tableName(clazz), null, null);
	}

	private <T> T fromCursor(Class<T> clazz, Cursor cursor) {
		try {
			T entity = clazz.newInstance();
			for (Field field : storedFields(clazz)) {
				int index = cursor.getColumnIndex(columnName(field));
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(entity, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (type == float.class || type == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(entity, cursor.getDouble(index));
				}
			}
			return entity;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkTable(Class<?> clazz) {
		if (checkedTables.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
		boolean first = true;
		for (Field field : storedFields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(columnName(field)).append(' ').append(columnType(field.getType()));
			if (field.isAnnotationPresent(Id.class)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
		checkedTables.add(clazz);
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getName().replace('.', '_');
	}

	private static String columnName(Field field) {
		Id id = field.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : field.getName();
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static List<Field> storedFields(Class<?> clazz) {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type)
					|| type == Boolean.class) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
