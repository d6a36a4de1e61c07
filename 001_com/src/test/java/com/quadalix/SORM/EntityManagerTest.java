/*
 * Builds a throwaway SQLite database from three small annotated entities and checks what the ORM
 * derives and does: the schema and indexes, the full-text table, upgrades with their hook,
 * lifecycle callbacks around save and load, partial and full writes, query building, lazy columns
 * and custom row inflation. Each test starts from a new EntityManager on "test.db", version 5,
 * built in setUp and closed in tearDown. The static call and upgrade logs in Note are shared by
 * all tests and cleared before each one. Checks mostly go through the ORM, while sql() reads the
 * file directly to check the schema.
 */
package com.quadalix.SORM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.FulltextIndexed;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.OnUpgrade;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.SORM.core.meta.EntityMetadata;
import com.quadalix.SORM.core.query.OrderDirection;
import com.quadalix.SORM.core.query.RawQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The ORM's rules on small entities of its own, under a plain Application (no app start). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityManagerTest {

	/**
	 * Not an entity itself. Its column appears in NOTES only because Note is declared with
	 * inheritance = true.
	 */
	public static class Base {
		@Column(name = "BASE_DELETED", defaultValue = "0")
		public boolean deleted;
	}

	public enum Kind { PLAIN, URGENT }

	@Entity(table = "NOTES", inheritance = true, fulltextSupport = true)
	public static class Note extends Base {
		/**
		 * Static, so they outlive each instance; setUp clears them before every test.
		 */
		static List<String> calls = new ArrayList<>();
		static List<String> upgrades = new ArrayList<>();

		@Id @Column(name = "PK") public long pk;
		/**
		 * Not nullable and unique, so each saved Note needs a distinct id, which preCreate builds
		 * from the title.
		 */
		@Column(name = "NOTE_ID", isNullable = false, isUnique = true) @Index(name = "IDX_NOTE_ID", unique = true) public String id;
		@Column(name = "NOTE_TITLE") @FulltextIndexed @Index public String title;
		/**
		 * The "" default is what a load that skips lazy columns leaves in place.
		 */
		@Column(name = "NOTE_BODY", loadLazily = true) @FulltextIndexed public String body = "";
		@Column(name = "NOTE_RANK") public int rank;
		@Column(name = "NOTE_KIND") public Kind kind = Kind.PLAIN;
		/**
		 * transient keeps it out of the table (the schema test lists seven columns without it);
		 * preSave returns it.
		 */
		public transient boolean dirty;

		Note() {
		}

		Note(String title, int rank) {
			this.title = title;
			this.rank = rank;
		}

		/**
		 * Runs before the insert. "O'Brien" gets id "id-O'Brien", so two Notes with the same title
		 * would break the unique id.
		 */
		@PreCreate public void preCreate(Note n) { calls.add("preCreate"); n.id = "id-" + n.title; }
		/**
		 * Logs the primary key, which is already filled in by the time the hook runs.
		 */
		@PostCreate public void postCreate(Note n) { calls.add("postCreate " + n.pk); }
		@PreLoad public void preLoad(Note n) { calls.add("preLoad"); }
		@PostLoad public void postLoad(Note n) { calls.add("postLoad " + n.title); }
		@PostSave public void postSave(Note n) { calls.add("postSave"); n.dirty = false; }

		/**
		 * When the list is not empty, it names the fields to write, and returning false keeps the
		 * save to those fields, here rank alone. Returning true writes the whole row. The logs
		 * show the hook is not called for the first insert.
		 */
		@PreSave
		public boolean preSave(List<String> fields) {
			calls.add("preSave");
			fields.add("rank");
			return dirty;
		}

		/**
		 * Static; gets a working EntityManager and logs "old>new rowCount". A new database reports
		 * -1 as the old version.
		 */
		@OnUpgrade
		public static void onUpgrade(EntityManager em, int oldVersion, int newVersion) {
			upgrades.add(oldVersion + ">" + newVersion + " " + em.createQuery(Note.class).loadAllColumns().size());
		}
	}

	/**
	 * Uses the same index name as Note; the schema test expects it to be created as
	 * ITEMS_IDX_NOTE_ID.
	 */
	@Entity(table = "ITEMS")
	public static class Item implements CustomInflatable {
		@Id public long pk;
		@Column(name = "ITEM_NAME") @Index(name = "IDX_NOTE_ID", unique = true) public String name;

		@Override
		public boolean inflateEntity(Cursor c, SparseIntArray columns, EntityMetadata m, boolean excludeLazy) {
			// Column positions are keyed by the hash of the column name. The "!" suffix shows this
			// method built the object, and returning false drops the row, so a stored "skip" reads
			// as "skip!" and is left out.
			name = c.getString(columns.get("ITEM_NAME".hashCode())) + "!";
			return !name.startsWith("skip");
		}

		@Override
		public boolean inflatePrimaryKeyAfterCreation(long pk) {
			// The second row saved gets row id 2, which becomes pk 200.
			this.pk = pk * 100;
			return true;
		}
	}

	@Entity(table = "COUNTS")
	public static class Count {
		/**
		 * A boxed Long key and a short column, to check that both kinds are handled.
		 */
		@Id @Column(name = "COUNT_PK") public Long pk;
		@Column(name = "COUNT_SMALL") public short small;
	}

	private Application app;
	private EntityManager em;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Note.calls.clear();
		Note.upgrades.clear();
		// Count is registered here but not in the upgrade test's reopen.
		em = new EntityManager(app, "test.db", 5, Note.class, Item.class, Count.class);
	}

	@After
	public void tearDown() {
		em.close();
	}

	private List<String> sql(String query) {
		List<String> rows = new ArrayList<>();
		// Opens the file a second time through the platform API; flag 0 is read-write. Only column
		// 0 of each row is collected.
		try (Cursor c = SQLiteDatabase.openDatabase(em.getDbPath().getPath(), null, 0).rawQuery(query, null)) {
			while (c.moveToNext()) rows.add(c.getString(0));
		}
		return rows;
	}

	private String search(String term) {
		List<String> titles = new ArrayList<>();
		// FTS rows share the note's PK as their docid, and the term goes through
		// getSqlResolvedValueFrom so its quotes are escaped.
		for (Note n : em.createSQLQuery(Note.class, "SELECT * FROM NOTES WHERE PK IN (SELECT docid FROM FTS_NOTES WHERE FTS_NOTES MATCH "
				+ RawQuery.getSqlResolvedValueFrom(term) + ") ORDER BY PK").executeReadonly(false))
			titles.add(n.title);
		return titles.toString();
	}

	@Test
	public void schemaComesFromTheAnnotations() {
		// Sorted by name, so the expected order does not depend on the order of creation.
		assertEquals("[BASE_DELETED, NOTE_BODY, NOTE_ID, NOTE_KIND, NOTE_RANK, NOTE_TITLE, PK]",
				sql("SELECT name FROM pragma_table_info('NOTES') ORDER BY name").toString());
		assertEquals("[IDX_NOTE_ID, NOTE_TITLE_IDX]", sql("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'NOTES' AND name NOT LIKE 'sqlite_%' ORDER BY name").toString());
		assertEquals("[1]", sql("SELECT \"unique\" FROM pragma_index_list('NOTES') WHERE name = 'IDX_NOTE_ID'").toString());
		assertEquals("[1]", sql("SELECT \"unique\" FROM pragma_index_list('ITEMS') WHERE name = 'ITEMS_IDX_NOTE_ID'").toString());
		assertEquals("[NOTE_TITLE, NOTE_BODY]", sql("SELECT name FROM pragma_table_info('FTS_NOTES')").toString());
	}

	@Test
	public void upgradeAddsMissingColumnsAndRunsHooks() {
		// The first open created the schema from nothing: old version -1, new 5, no notes yet.
		assertEquals("[-1>5 0]", Note.upgrades.toString());
		em.save(new Note("kept", 1));
		em.close();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(em.getDbPath().getPath(), null, 0);
		// Simulates an older database: removes a column and lowers the stored version to 3.
		old.execSQL("ALTER TABLE NOTES DROP COLUMN NOTE_RANK");
		old.setVersion(3);
		old.close();

		// Opening at version 6 runs the hook with the one kept note and adds NOTE_RANK back, which
		// then reads 0.
		em = new EntityManager(app, "test.db", 6, Note.class, Item.class);
		assertEquals("[-1>5 0, 3>6 1]", Note.upgrades.toString());
		assertEquals(0, em.createQuery(Note.class).where("title").isEqualTo("kept").loadSingle().rank);

		em.close();
		em = new EntityManager(app, "test.db", 6, Note.class, Item.class);
		// After the database is marked as restored, the next open runs the upgrade from version 0,
		// giving "0>6 1".
		em.markDBAsRestored(app);
		em.close();
		em.open(app);
		assertEquals("[-1>5 0, 3>6 1, 0>6 1]", Note.upgrades.toString());
	}

	@Test
	public void saveAndLoadRunTheLifecycleMethods() {
		// The apostrophe checks that values are quoted on insert.
		Note n = em.save(new Note("O'Brien", 3));
		assertTrue(n.pk > 0);
		assertEquals("[preCreate, postCreate " + n.pk + "]", Note.calls.toString());

		Note.calls.clear();
		Note loaded = em.createQuery(Note.class).where("pk").isEqualTo(n.pk).loadSingle();
		assertEquals("[preLoad, postLoad O'Brien]", Note.calls.toString());
		assertEquals("id-O'Brien", loaded.id);
		assertEquals(Kind.PLAIN, loaded.kind);

		// not dirty: only the fields @PreSave lists are written
		loaded.title = "changed";
		loaded.rank = 7;
		em.save(loaded);
		Note reloaded = em.createQuery(Note.class).where("pk").isEqualTo(n.pk).loadSingle();
		// title was changed but not written, because preSave listed only rank.
		assertEquals("O'Brien", reloaded.title);
		assertEquals(7, reloaded.rank);

		reloaded.title = "new";
		reloaded.kind = Kind.URGENT;
		reloaded.deleted = true;
		// Names one field, so only title is written and kind and deleted keep their stored values.
		em.save(reloaded, "title");
		Note partial = em.createQuery(Note.class).where("pk").isEqualTo(n.pk).loadSingle();
		assertEquals("new", partial.title);
		assertEquals(Kind.PLAIN, partial.kind);

		partial.dirty = true;
		partial.kind = Kind.URGENT;
		partial.deleted = true;
		Note.calls.clear();
		// With dirty true, preSave asks for a full write; postSave then resets dirty.
		em.save(partial);
		assertEquals("[preSave, postSave]", Note.calls.toString());
		// Queries take field names ("deleted"), which the ORM turns into columns such as
		// BASE_DELETED.
		Note full = em.createQuery(Note.class).where("deleted").isEqualTo(true).loadSingle();
		assertEquals(Kind.URGENT, full.kind);

		em.delete(full);
		assertNull(em.createQuery(Note.class).where("pk").isEqualTo(n.pk).loadSingle());
	}

	@Test
	public void queriesFilterAndOrder() {
		// Ranks come from the letters: a 0, b 1, c 2, d 3.
		for (String t : new String[]{"a", "b", "c", "d"}) em.save(new Note(t, t.charAt(0) - 'a'));
		List<String> titles = new ArrayList<>();
		// rank >= 1 without "c" leaves b and d; descending rank puts d first.
		for (Note n : em.createQuery(Note.class).where("rank").isGreaterThanOrEqualTo(1).and("title").notIn("c")
				.orderBy("rank", OrderDirection.Descending).loadAllColumns())
			titles.add(n.title);
		assertEquals("[d, b]", titles.toString());
		// between() includes both ends, so b and c match, and ascending title returns b.
		assertEquals("b", em.createQuery(Note.class).where("rank").between(1, 2).orderBy("title", OrderDirection.Ascending).loadSingle().title);
		// "a" matches the like, no note is URGENT, and "d" has rank 3: two rows.
		assertEquals(2, em.createQuery(Note.class).where("title").like("a%").or("kind").isEqualTo(Kind.URGENT).or("rank").isEqualTo(3).loadAllColumns().size());

		// Removes a and b (ranks 0 and 1), leaving c and d.
		em.createQuery(Note.class).where("rank").isLessThan(2).delete();
		assertEquals(2, em.createQuery(Note.class).loadAllColumns().size());
		em.save(new Note("Ask WHERE", 9));
		// delete() returns the number of rows removed; the SQL keyword inside the title has to be
		// treated as a value.
		assertEquals(1, em.createQuery(Note.class).where("title").isEqualTo("Ask WHERE").delete());
	}

	@Test
	public void lazyColumnsAreSkippedOnRequest() {
		Note n = new Note("lazy", 1);
		n.body = "long text";
		em.save(n);
		assertEquals("", em.createQuery(Note.class).loadSkippingLazilyLoadedColumns(true).get(0).body);
		assertEquals("long text", em.createQuery(Note.class).loadAllColumns().get(0).body);

		// {SkipLazyColumns} expands to every column except the lazy ones, prefixed with the alias
		// set through setOuterShortcut.
		RawQuery<Note> q = em.createSQLQuery(Note.class, "SELECT {SkipLazyColumns} FROM NOTES m");
		q.setOuterShortcut("m");
		Note raw = q.executeReadonly(false).get(0);
		assertEquals("lazy", raw.title);
		assertEquals("", raw.body);
	}

	@Test
	public void fullTextTableFollowsEveryWrite() {
		Note milk = new Note("Buy milk", 1);
		milk.body = "and bread";
		em.save(milk);
		em.save(new Note("Call mom", 2));
		assertEquals("[Buy milk]", search("bread"));
		assertEquals("[Buy milk]", search("NOTE_TITLE:milk"));

		RawQuery<Note> q = em.createSQLQuery(Note.class, "-- TO BE REPLACED --");
		// Changes the title with raw SQL, bypassing save; the searches below expect the full-text
		// table to follow anyway.
		q.replaceQuery("UPDATE NOTES SET NOTE_TITLE = " + RawQuery.getSqlResolvedValueFrom("Buy cheese") + " WHERE PK = " + milk.pk);
		q.executeReadWrite(false);
		assertEquals("[]", search("milk"));
		assertEquals("[Buy cheese]", search("cheese"));

		em.delete(milk);
		// Deleting the note also removes its full-text row, while the other note stays searchable.
		assertEquals("[]", search("cheese"));
		assertEquals("[Call mom]", search("mom"));
	}

	@Test
	public void customInflatableEntitiesReadTheirOwnRows() {
		Item skipped = new Item();
		skipped.name = "skip";
		Item item = new Item();
		item.name = "pen";
		em.save(skipped);
		em.save(item);
		// The second saved row, 2, multiplied by 100 in inflatePrimaryKeyAfterCreation.
		assertEquals(200, item.pk);
		List<Item> items = em.createQuery(Item.class).loadAllColumns();
		// "skip!" is dropped by inflateEntity, so only "pen!" is loaded.
		assertEquals(1, items.size());
		assertEquals("pen!", items.get(0).name);
	}

	@Test
	public void boxedKeysShortColumnsAndEmptyListsWork() {
		Count c = new Count();
		c.small = 7;
		em.save(c);
		// The boxed key is filled in by save and then used to load the row back.
		assertEquals(7, em.createQuery(Count.class).where("pk").isEqualTo(c.pk).loadSingle().small);
		// No notes exist in this test, so this only checks that an empty notIn list builds a query
		// that runs.
		assertEquals(0, em.createQuery(Note.class).where("title").notIn(new ArrayList<Object>()).loadAllColumns().size());
		// A delete with no condition removes every row and reports 1.
		assertEquals(1, em.createQuery(Count.class).delete());
	}
}
