package com.quadalix.SORM;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.quadalix.SORM.annotations.OnUpgrade;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreDelete;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.SORM.core.meta.EntityColumnMetadata;
import com.quadalix.SORM.core.meta.EntityMetadata;
import com.quadalix.SORM.core.query.Query;
import com.quadalix.SORM.core.query.RawQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The database of the registered @Entity classes, one SQLite file in the app's files directory.
 * Opening it creates each table, adds the columns, indexes and full-text table the annotations
 * name and the file lacks, and then, when the stored version differs, calls the entities'
 * @OnUpgrade methods with the stored version: -1 for a file created now, 0 for a restored one.
 */
public class EntityManager {

	private static final Map<Class<?>, String> canonicalNames = new ConcurrentHashMap<>();
	private static final String PREFS = "SORM";

	private final Map<Class<?>, EntityMetadata> metadata = new ConcurrentHashMap<>();
	private final Class<?>[] entityClasses;
	private final Context context;
	private final String dbFileName;
	private final int version;
	private android.database.sqlite.SQLiteDatabase db;
	private io.requery.android.database.sqlite.SQLiteDatabase writableDatabase;
	private final Map<String, io.requery.android.database.sqlite.SQLiteDatabase.Function> functions = new ConcurrentHashMap<>();

	public EntityManager(Context context, String dbFileName, int version, Class<?>... entityClasses) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.dbFileName = dbFileName;
		this.version = version;
		this.entityClasses = entityClasses;
		open(this.context);
	}

	public static String getCachedCanonicalName(Class<?> c) {
		String name = canonicalNames.get(c);
		if (name == null) {
			name = c.getCanonicalName();
			canonicalNames.put(c, name);
		}
		return name;
	}

	public EntityMetadata getEntityMetadata(Class<?> c) {
		EntityMetadata m = metadata.get(c);
		if (m == null) {
			m = new EntityMetadata(c, getCachedCanonicalName(c));
			metadata.put(c, m);
		}
		return m;
	}

	//<editor-fold desc="Opening and files">

	public File getDbPath() {
		return new File(context.getFilesDir(), dbFileName);
	}

	/**
	 * Opens the file (no-op when open), brings the schema up to the annotations and runs the
	 * upgrade hooks.
	 */
	public synchronized void open(Context ctx) {
		if (db != null && db.isOpen()) return;
		File path = getDbPath();
		boolean existed = path.exists();
		db = android.database.sqlite.SQLiteDatabase.openDatabase(path.getPath(), null,
				android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY | android.database.sqlite.SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
		writableDatabase = new io.requery.android.database.sqlite.SQLiteDatabase(db);
		for (Map.Entry<String, io.requery.android.database.sqlite.SQLiteDatabase.Function> f : functions.entrySet())
			writableDatabase.addFunction(f.getKey(), f.getValue());

		int oldVersion = existed ? db.getVersion() : -1;
		if (ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(dbFileName + ".restored", false)) {
			oldVersion = 0;
			ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(dbFileName + ".restored").commit();
		}

		db.beginTransaction();
		try {
			for (Class<?> c : entityClasses)
				createSchema(getEntityMetadata(c));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (oldVersion != version) {
			for (Class<?> c : entityClasses) {
				Method hook = getEntityMetadata(c).getMethod(OnUpgrade.class);
				if (hook == null) continue;
				try {
					hook.invoke(null, this, oldVersion, version);
				} catch (InvocationTargetException e) {
					throw new SORMException("@OnUpgrade of " + getCachedCanonicalName(c) + " failed", e.getCause());
				} catch (IllegalAccessException e) {
					throw new SORMException("@OnUpgrade of " + getCachedCanonicalName(c) + " is not accessible", e);
				}
			}
			db.setVersion(version);
		}
	}

	public synchronized void close() {
		if (db != null) db.close();
		db = null;
		writableDatabase = null;
	}

	/** Deletes the database file with its journal, WAL and shared-memory files. */
	public void deleteDBFiles() {
		android.database.sqlite.SQLiteDatabase.deleteDatabase(getDbPath());
	}

	/**
	 * Marks the file as restored from a backup of unknown version: the next open runs all
	 * upgrade hooks with oldVersion 0.
	 */
	public void markDBAsRestored(Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(dbFileName + ".restored", true).commit();
	}

	/** Replaces the database by a plain copy of a database file and reopens it. */
	public synchronized void restoreLegacyBackup(File backup) {
		close();
		deleteDBFiles();
		try (InputStream in = new FileInputStream(backup); OutputStream out = new FileOutputStream(getDbPath())) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		} catch (IOException e) {
			throw new SORMException("Cannot restore " + backup, e);
		}
		markDBAsRestored(context);
		open(context);
	}

	/** Deletes all data; with reopen the database is created anew at once. */
	public synchronized void resetDatabase(boolean reopen) {
		close();
		deleteDBFiles();
		if (reopen) open(context);
	}

	/** Registers an application-defined SQL function, kept for the files opened later too. */
	public synchronized void addFunction(String name, io.requery.android.database.sqlite.SQLiteDatabase.Function function) {
		functions.put(name, function);
		if (writableDatabase != null) writableDatabase.addFunction(name, function);
	}

	public io.requery.android.database.sqlite.SQLiteDatabase getWritableDatabase() {
		return writableDatabase;
	}

	//</editor-fold>

	//<editor-fold desc="Schema">

	private void createSchema(EntityMetadata m) {
		String table = m.getTableName();
		StringBuilder b = new StringBuilder();
		for (EntityColumnMetadata col : m.getColumns().values())
			b.append(b.length() == 0 ? "" : ", ").append(col.getSqlDefinition(true));
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + b + ")");

		Set<String> existing = getColumnNames(table);
		for (EntityColumnMetadata col : m.getColumns().values())
			if (!existing.contains(col.getColumnName().toUpperCase(Locale.ROOT)))
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col.getSqlDefinition(false));

		// index names are global in SQLite: a name another table holds already gets this table's prefix
		for (EntityColumnMetadata col : m.getColumns().values()) {
			if (col.getIndex() == null) continue;
			String name = col.getIndexName(), owner = getIndexTable(name);
			if (owner != null && !owner.equalsIgnoreCase(table)) name = table + "_" + name;
			db.execSQL("CREATE " + (col.getIndex().unique() ? "UNIQUE " : "") + "INDEX IF NOT EXISTS "
					+ name + " ON " + table + " (" + col.getColumnName() + ")");
		}

		if (m.isFulltextSupport()) createFulltextTable(m);
	}

	/**
	 * FTS_&lt;table&gt; holds one column per @FulltextIndexed field, with docid = PK; triggers keep it
	 * in step with every write of those columns, hand-built UPDATEs included. A full-text table of
	 * other columns is rebuilt from the table.
	 */
	private void createFulltextTable(EntityMetadata m) {
		String table = m.getTableName(), fts = m.getFulltextTableName(), pk = m.getPrimaryKey().getColumnName();
		StringBuilder cols = new StringBuilder(), newCols = new StringBuilder();
		Set<String> wanted = new HashSet<>();
		for (EntityColumnMetadata col : m.getFulltextIndexedColumns()) {
			cols.append(", ").append(col.getColumnName());
			newCols.append(", new.").append(col.getColumnName());
			wanted.add(col.getColumnName().toUpperCase(Locale.ROOT));
		}
		if (!wanted.equals(getColumnNames(fts))) {
			db.execSQL("DROP TABLE IF EXISTS " + fts);
			for (String t : new String[]{"_AI", "_AU", "_AD"}) db.execSQL("DROP TRIGGER IF EXISTS " + fts + t);
			db.execSQL("CREATE VIRTUAL TABLE " + fts + " USING fts4(" + cols.substring(2) + ")");
			db.execSQL("INSERT INTO " + fts + " (docid" + cols + ") SELECT " + pk + cols + " FROM " + table);
		}
		String insert = "INSERT INTO " + fts + " (docid" + cols + ") VALUES (new." + pk + newCols + "); ";
		String delete = "DELETE FROM " + fts + " WHERE docid = old." + pk + "; ";
		db.execSQL("CREATE TRIGGER IF NOT EXISTS " + fts + "_AI AFTER INSERT ON " + table + " BEGIN " + insert + "END");
		db.execSQL("CREATE TRIGGER IF NOT EXISTS " + fts + "_AU AFTER UPDATE OF " + cols.substring(2) + " ON " + table + " BEGIN " + delete + insert + "END");
		db.execSQL("CREATE TRIGGER IF NOT EXISTS " + fts + "_AD AFTER DELETE ON " + table + " BEGIN " + delete + "END");
	}

	private String getIndexTable(String index) {
		try (Cursor c = db.rawQuery("SELECT tbl_name FROM sqlite_master WHERE type = 'index' AND name = ?", new String[]{index})) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private Set<String> getColumnNames(String table) {
		Set<String> names = new HashSet<>();
		try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (c.moveToNext()) names.add(c.getString(1).toUpperCase(Locale.ROOT));
		}
		return names;
	}

	//</editor-fold>

	//<editor-fold desc="Saving and deleting">

	/**
	 * Inserts an entity without primary key (@PreCreate, INSERT, key set, @PostCreate), or updates
	 * a stored one (@PreSave, UPDATE of all columns when it reports the entity dirty, else of the
	 * fields it listed, @PostSave).
	 */
	public <T> T save(T entity) {
		return save(entity, (String[]) null);
	}

	/**
	 * Updates only the named fields of a stored entity, and those its @PreSave adds.
	 */
	public <T> T save(T entity, String... fieldNames) {
		EntityMetadata m = getEntityMetadata(entity.getClass());
		EntityColumnMetadata pk = m.getPrimaryKey();
		long key = pk.getValue(entity) == null ? 0 : ((Number) pk.getValue(entity)).longValue();
		ContentValues values = new ContentValues();

		if (key <= 0) {
			m.invoke(PreCreate.class, entity, entity);
			for (EntityColumnMetadata col : m.getColumns().values())
				if (col != pk) col.putValue(values, entity);
			key = db.insertOrThrow(m.getTableName(), null, values);
			if (entity instanceof CustomInflatable)
				((CustomInflatable) entity).inflatePrimaryKeyAfterCreation(key);
			else
				setKey(pk, entity, key);
			m.invoke(PostCreate.class, entity, entity);
			return entity;
		}

		List<String> fields = fieldNames == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(fieldNames));
		Object dirty = m.invoke(PreSave.class, entity, fields);
		if (fieldNames == null && !Boolean.FALSE.equals(dirty))
			fields.addAll(m.getColumns().keySet());
		for (String field : fields) {
			EntityColumnMetadata col = m.getColumn(field);
			if (col != null && col != pk) col.putValue(values, entity);
		}
		if (values.size() > 0)
			db.update(m.getTableName(), values, pk.getColumnName() + " = ?", new String[]{String.valueOf(key)});
		m.invoke(PostSave.class, entity, entity);
		return entity;
	}

	private static void setKey(EntityColumnMetadata pk, Object entity, long key) {
		try {
			if (pk.getField().getType() == int.class || pk.getField().getType() == Integer.class)
				pk.getField().set(entity, (int) key);
			else
				pk.getField().set(entity, key);
		} catch (IllegalAccessException e) {
			throw new SORMException("Cannot set the key of " + entity.getClass().getName(), e);
		}
	}

	/** Deletes the entity's row after its @PreDelete. */
	public void delete(Object entity) {
		EntityMetadata m = getEntityMetadata(entity.getClass());
		m.invoke(PreDelete.class, entity, entity);
		db.delete(m.getTableName(), m.getPrimaryKey().getColumnName() + " = ?",
				new String[]{String.valueOf(m.getPrimaryKey().getValue(entity))});
	}

	//</editor-fold>

	//<editor-fold desc="Queries">

	public <T> Query<T> createQuery(Class<T> entityClass) {
		return new Query<>(this, getEntityMetadata(entityClass));
	}

	public <T> RawQuery<T> createSQLQuery(Class<T> entityClass, String sql) {
		return new RawQuery<>(this, getEntityMetadata(entityClass), sql);
	}

	/**
	 * Runs a SELECT and makes an entity of each row: @PreLoad, the columns the row holds (lazily
	 * loaded ones only when ignoreLazyLoads is false), @PostLoad. A CustomInflatable entity reads
	 * the row itself and is dropped when it says so. selectEager is the older ORM's flag for
	 * loading relations, which SORM entities do not have.
	 */
	@NonNull
	public <T> List<T> executeRawQuery(Class<T> entityClass, String sql, boolean selectEager, boolean ignoreLazyLoads) {
		return load(entityClass, sql, null, ignoreLazyLoads);
	}

	/** Runs a SELECT with its ? bound to the arguments and makes an entity of each row. */
	@NonNull
	public <T> List<T> executeRawQuery(Class<T> entityClass, String sql, String... selectionArgs) {
		return load(entityClass, sql, selectionArgs, false);
	}

	private <T> List<T> load(Class<T> entityClass, String sql, String[] selectionArgs, boolean ignoreLazyLoads) {
		EntityMetadata m = getEntityMetadata(entityClass);
		List<T> result = new ArrayList<>();
		try (Cursor c = writableDatabase.rawQuery(sql, selectionArgs)) {
			String[] names = c.getColumnNames();
			SparseIntArray indexes = new SparseIntArray(names.length);
			EntityColumnMetadata[] columns = new EntityColumnMetadata[names.length];
			for (int i = 0; i < names.length; i++) {
				indexes.put(names[i].hashCode(), i);
				columns[i] = m.getColumnByName(names[i]);
				if (columns[i] != null && ignoreLazyLoads && columns[i].isLoadLazily()) columns[i] = null;
			}
			Constructor<T> constructor = entityClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = constructor.newInstance();
				m.invoke(PreLoad.class, entity, entity);
				if (entity instanceof CustomInflatable) {
					if (!((CustomInflatable) entity).inflateEntity(c, indexes, m, ignoreLazyLoads)) continue;
				} else {
					for (int i = 0; i < columns.length; i++)
						if (columns[i] != null) columns[i].setValue(entity, c, i);
				}
				m.invoke(PostLoad.class, entity, entity);
				result.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new SORMException("Cannot create " + getCachedCanonicalName(entityClass), e);
		}
		return result;
	}

	//</editor-fold>
}
