// Stand-in for the afinal library (not served by any registry): only what this app calls.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain entities in SQLite: one table per class (full name, '.' to '_'), one column per
 * non-static field; an int field named "id" is the autoincrement primary key.
 */
public class FinalDb {
    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        String table = checkTable(clazz);
        ContentValues values = new ContentValues();
        for (Field field : columns(clazz)) {
            if (isId(field)) {
                continue;
            }
            Object value = get(field, entity);
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Number) {
                if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            } else {
                values.put(name, value.toString());
            }
        }
        if (values.size() == 0) {
            db.execSQL("INSERT INTO " + table + " DEFAULT VALUES");
        } else {
            db.insertOrThrow(table, null, values);
        }
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "SELECT * FROM " + checkTable(clazz));
    }

    /** where is used as given, e.g. "isLastLogin='1'". */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        String sql = "SELECT * FROM " + checkTable(clazz);
        if (where != null && where.trim().length() > 0) {
            sql += " WHERE " + where;
        }
        return query(clazz, sql);
    }

    /** where is used as given, e.g. "userId='42'". */
    public void deleteByWhere(Class<?> clazz, String where) {
        String sql = "DELETE FROM " + checkTable(clazz);
        if (where != null && where.trim().length() > 0) {
            sql += " WHERE " + where;
        }
        db.execSQL(sql);
    }

    private <T> List<T> query(Class<T> clazz, String sql) {
        List<T> list = new ArrayList<T>();
        List<Field> fields = columns(clazz);
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        set(field, entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private String checkTable(Class<?> clazz) {
        String table = clazz.getName().replace('.', '_').replace('$', '_');
        if (!checkedTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
            boolean first = true;
            for (Field field : columns(clazz)) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append(field.getName()).append(' ');
                sql.append(isId(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
            }
            if (first) {
                sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
            }
            db.execSQL(sql.append(")").toString());
            checkedTables.add(table);
        }
        return table;
    }

    /** The stored fields: non-static, non-transient fields of a supported type, superclasses included. */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Fields of any type other than String, int, long, boolean, float or double (and
                // their boxes) are silently left out here, so a java.util.Date field is never
                // stored or read back, unlike afinal, which maps Date fields to columns.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isId(Field field) {
        Class<?> type = field.getType();
        return field.getName().equals("id") && (type == int.class || type == Integer.class
                || type == long.class || type == Long.class);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz.getName(), e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            if (value != null || !field.getType().isPrimitive()) {
                field.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
