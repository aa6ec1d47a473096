// Small replacement of the xUtils database helper, written for this project: one SQLite table per entity class, columns from its fields.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final String NAME = "xUtils.db";
    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
    private final SQLiteDatabase db;
    private final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One open database per database file, shared by every caller. */
    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath(NAME).getPath();
        DbUtils utils = OPEN.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null));
            OPEN.put(path, utils);
        }
        return utils;
    }

    public void save(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** Inserts, or replaces the row with the same id. */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the given columns (all when none) of the row with the entity's id. */
    public void update(Object entity, String... columns) throws DbException {
        update(entity, byId(entity), columns);
    }

    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        try {
            Entity e = entity(entity.getClass());
            db.update(e.table, values(e, entity, false, columns), where.getSql(), where.getArgs());
        } catch (Exception x) {
            throw new DbException(x);
        }
    }

    public void delete(Object entity) throws DbException {
        delete(entity.getClass(), byId(entity));
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        try {
            db.delete(entity(type).table, where.getSql(), where.getArgs());
        } catch (Exception x) {
            throw new DbException(x);
        }
    }

    /**
     * This never returns null here. The table is created on first use, so a table that has no rows
     * yet gives an empty list. xUtils returns null while the table does not exist.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            Entity e = entity(selector.getEntityType());
            WhereBuilder w = selector.getWhere();
            c = db.query(e.table, null, w == null ? null : w.getSql(), w == null ? null : w.getArgs(), null, null, null, limit);
            Constructor<?> make = selector.getEntityType().getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                Object row = make.newInstance();
                for (Field f : e.columns) read(c, f, row);
                list.add((T) row);
            }
        } catch (Exception x) {
            throw new DbException(x);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    private void insert(Object entity, int conflict) throws DbException {
        try {
            Entity e = entity(entity.getClass());
            long row = db.insertWithOnConflict(e.table, null, values(e, entity, true), conflict);
            if (row == -1) throw new DbException("could not insert into " + e.table);
            // Here both save and saveOrUpdate write the new row id back into an empty id field. In
            // xUtils, plain save leaves the id unset, and only saveOrUpdate and saveBindingId fill
            // it in.
            if (isEmpty(e.id.get(entity))) {
                Class<?> t = e.id.getType();
                e.id.set(entity, t == int.class || t == Integer.class ? (Object) (int) row : (Object) row);
            }
        } catch (DbException x) {
            throw x;
        } catch (Exception x) {
            throw new DbException(x);
        }
    }

    private WhereBuilder byId(Object entity) throws DbException {
        try {
            Entity e = entity(entity.getClass());
            return WhereBuilder.b(e.id.getName(), "=", e.id.get(entity));
        } catch (IllegalAccessException x) {
            throw new DbException(x);
        }
    }

    /** The entity's table, created on first use. */
    private synchronized Entity entity(Class<?> type) {
        Entity e = entities.get(type);
        if (e == null) {
            e = new Entity(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(e.table).append("\" (");
            for (Field f : e.columns) {
                sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
                if (f == e.id) sql.append(" PRIMARY KEY AUTOINCREMENT");
                sql.append(f == e.columns.get(e.columns.size() - 1) ? ")" : ", ");
            }
            db.execSQL(sql.toString());
            entities.put(type, e);
        }
        return e;
    }

    private static ContentValues values(Entity e, Object entity, boolean withId, String... only) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : e.columns) {
            Object v = f.get(entity);
            if (f == e.id ? !withId || isEmpty(v) : only.length > 0 && !Arrays.asList(only).contains(f.getName())) continue;
            if (v == null) cv.putNull(f.getName());
            else if (v instanceof Number && sqlType(f.getType()).equals("REAL")) cv.put(f.getName(), ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(f.getName(), ((Number) v).longValue());
            else cv.put(f.getName(), WhereBuilder.toArg(v));
        }
        return cv;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void read(Cursor c, Field f, Object row) throws IllegalAccessException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0) return;
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) f.set(row, null);
        } else if (t == String.class) f.set(row, c.getString(i));
        else if (t.isEnum()) f.set(row, Enum.valueOf((Class) t, c.getString(i)));
        else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
        else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
        else if (t == double.class || t == Double.class) f.set(row, c.getDouble(i));
        else f.set(row, c.getFloat(i));
    }

    private static boolean isEmpty(Object id) {
        return id == null || id instanceof Number && ((Number) id).longValue() == 0;
    }

    /** The SQLite type of a storable field type, or null for a type that is not stored. */
    private static String sqlType(Class<?> t) {
        if (t == String.class || t.isEnum()) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    /** Table name, stored fields and integer primary key (given on insert) of one entity class. */
    private static class Entity {
        final String table;
        final List<Field> columns = new ArrayList<Field>();
        Field id;

        Entity(Class<?> type) {
            Table t = type.getAnnotation(Table.class);
            table = t != null ? t.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) continue;
                    f.setAccessible(true);
                    columns.add(f);
                    // Only a field named id is taken as the default key here. xUtils also accepts
                    // a field named _id.
                    if (f.isAnnotationPresent(Id.class) || id == null && f.getName().equals("id")) id = f;
                }
            }
        }
    }
}
