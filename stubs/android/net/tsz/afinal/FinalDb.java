/*
 * Working replacement of afinal's FinalDb (the members this app calls), written from the app's
 * callers: one SQLite table per bean class, one column per declared non-static field of a plain
 * type, "id" as the auto-increment key. Values always go in as SQL parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private FinalDb(Context context, String dbName, int dbVersion, final DbUpdateListener listener) {
        db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug,
                                              int dbVersion, DbUpdateListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        FinalDb fdb = INSTANCES.get(path);
        if (fdb == null || !fdb.db.isOpen()) {
            fdb = new FinalDb(context, dbName, dbVersion, listener);
            INSTANCES.put(path, fdb);
        }
        return fdb;
    }

    public void save(Object bean) {
        String table = table(bean.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(bean.getClass())) {
                Object v = f.get(bean);
                if (f.getName().equals("id") || v == null) {
                    continue;
                }
                values.put(f.getName(), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        db.insert(table, null, values);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String... args) {
        Cursor c = db.query(table(clazz), null, where, args.length == 0 ? null : args, null, null, "id");
        List<T> list = new ArrayList<T>();
        try {
            while (c.moveToNext()) {
                T bean = clazz.newInstance();
                for (Field f : columns(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(bean, value(f.getType(), c.getString(i)));
                    }
                }
                list.add(bean);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteByWhere(Class<?> clazz, String where, String... args) {
        db.delete(table(clazz), where, args.length == 0 ? null : args);
    }

    private synchronized String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_');
        if (tables.add(clazz)) {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(clazz)) {
                if (!f.getName().equals("id")) {
                    sb.append(", ").append(f.getName()).append(" TEXT");
                }
            }
            db.execSQL(sb.append(")").toString());
        }
        return name;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                    && (f.getType().isPrimitive() || f.getType() == String.class
                    || Number.class.isAssignableFrom(f.getType()) || f.getType() == Boolean.class)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Object value(Class<?> type, String s) {
        if (type == int.class || type == Integer.class) return Integer.valueOf(s);
        if (type == long.class || type == Long.class) return Long.valueOf(s);
        if (type == boolean.class || type == Boolean.class) return "1".equals(s) || "true".equals(s);
        if (type == float.class || type == Float.class) return Float.valueOf(s);
        if (type == double.class || type == Double.class) return Double.valueOf(s);
        return s;
    }
}
