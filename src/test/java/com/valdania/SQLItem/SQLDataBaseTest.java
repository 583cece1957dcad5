package com.valdania.SQLItem;

import static com.valdania.SQLItem.TestSupport.*;
import static org.junit.Assert.*;

import com.valdania.SQLItem.NoteTaker.Constants;
import com.valdania.SQLItem.NoteTaker.NoteItem;
import com.valdania.SQLItem.NoteTaker.NoteItemFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs SQLDataBase against the MySQL notes tables, seeded with alpha (n1, tags a and b) and beta
 * (n2, tag a).
 */
public class SQLDataBaseTest {

    private SQLDataBase db;

    @Before
    public void load() throws SQLException {
        clearTables("notes", "notes_tags");
        sql("INSERT INTO notes (id,name,note) VALUES ('n1','alpha','one'),('n2','beta','two')");
        sql("INSERT INTO notes_tags (id,tag) VALUES ('n1','a'),('n1','b'),('n2','a')");
        // Both loads must report true, since every test reads the loaded items and tags.
        db = new SQLDataBase(connectionFactory, new MySQLTableFactory("notes"), new NoteItemFactory());
        assertTrue(db.GetData());
        assertTrue(db.GetTags());
    }

    private NoteItem note(String id) {
        return (NoteItem) db.findItemById(id);
    }

    /** Queues one more insert and waits for it, so every write queued before it has run. */
    private void drain() {
        NoteItem marker = new NoteItem("marker", "");
        db.AddItem(marker);
        waitFor("the marker row", () -> sql("SELECT name FROM notes WHERE id=?", marker.getId()).size() == 1);
    }

    @Test
    public void findsMakesOrRefusesTables() throws SQLException {
        sql("DROP TABLE IF EXISTS made");
        sql("DROP TABLE IF EXISTS made_tags");
        try (Connection conn = connectionFactory.getConnection()) {
            assertEquals("notes", new MySQLTableFactory("notes").getTable(conn));
            assertEquals("notes_tags", new MySQLTableFactory("notes").getTagTable(conn));
        }
        // A factory given create statements makes both tables when they are absent. One without
        // them throws SQLException for a table that is not there.
        new SQLDataBase(connectionFactory, new MySQLTableFactory("made", "CREATE TABLE made (id VARCHAR(36))",
                "CREATE TABLE made_tags (id VARCHAR(36), tag VARCHAR(255))"), new NoteItemFactory());
        assertEquals(List.of("made", "made_tags"), sql("SHOW TABLES LIKE 'made%'"));
        assertThrows(SQLException.class, () -> new SQLDataBase(connectionFactory, new MySQLTableFactory("missing"), new NoteItemFactory()));
        // a database that can't be reached fails construction the same way
        assertThrows(SQLException.class, () -> new SQLDataBase(new MySQLConnectionFactory("jdbc:mysql://localhost:1/test", Constants.user, Constants.pass),
                new MySQLTableFactory("notes"), new NoteItemFactory()));
    }

    @Test
    public void itemCallsReachTheTableAndTellTheWatcher() {
        List<SQLItem> told = new ArrayList<SQLItem>();
        NoteItem gamma = new NoteItem("gamma", "three");
        db.AddItem(gamma);
        note("n1").setName("alpha, renamed");
        db.ModifyItem(note("n1"));
        // CompleteItemFrom fills beta's note ("two") from its row and tells the watcher, which
        // makes beta told[0].
        note("n2").setWatcherOfThisItem(item -> told.add(item));
        db.CompleteItemFrom(note("n2"));
        // With a timestamp of 0 the row is newer than this copy, so UpdateItemFromDB overwrites
        // the name and tells the watcher.
        NoteItem old = new NoteItem("n1", "stale", new Timestamp(0));
        old.setWatcherOfThisItem(item -> told.add(item));
        db.UpdateItemFromDB(old);
        // delta has no row yet, so it is inserted.
        db.AddOrModifyItemIfAltered(new NoteItem("delta", "four"));
        List<String> names = new ArrayList<String>();
        db.addQuery("SELECT name FROM notes WHERE id=?", List.of("n2"), rs -> {
            try {
                rs.next();
                names.add(rs.getString(1));
            } catch (SQLException ex) {
                names.add(ex.toString());
            }
        });
        // The bytes are written into gamma's note column and read back with success true, which
        // gives "bytestrue".
        db.UploadBytes(gamma, "note", "bytes".getBytes());
        List<String> downloaded = new ArrayList<String>();
        db.DownloadBytes(gamma, "note", new SQLDownloadBytesListener() {
            public String getColumn() { return "note"; }
            public void OnDataDownloaded(byte[] data, boolean success) { downloaded.add(new String(data) + success); }
            public boolean getSuccess() { return true; }
        });
        // The row is marked deleted='1' and the item leaves the list, so findItemById gives null.
        db.RemoveItem(note("n2"));
        drain();

        assertEquals(List.of("bytes"), sql("SELECT note FROM notes WHERE name='gamma'"));
        assertEquals(List.of("alpha, renamed"), sql("SELECT name FROM notes WHERE id='n1'"));
        assertEquals(List.of("four"), sql("SELECT note FROM notes WHERE name='delta'"));
        assertEquals(List.of("1"), sql("SELECT deleted FROM notes WHERE id='n2'"));
        assertEquals(List.of("beta"), names);
        assertEquals(List.of("bytestrue"), downloaded);
        assertEquals("two", ((NoteItem) told.get(0)).getNote());
        assertSame(old, told.get(1));
        assertEquals("alpha, renamed", old.getName());
        assertNull(db.findItemById("n2"));
    }

    @Test
    public void findsItemsByTags() {
        assertEquals(List.of(note("n1")), db.findItemsWithTag("b"));
        assertEquals(List.of(note("n2")), db.findItemsWithoutTag("b"));
        assertEquals(List.of(note("n1")), db.findItemsWithAllTags(List.of("a", "b")));
        // An empty tag list matches every item.
        assertEquals(db.items, db.findItemsWithAllTags(List.of()));
        assertEquals(List.of(note("n1")), db.findItemsWithSomeTags(List.of("b", "z")));
        // Keeps the items carrying none of the tags. Since both items carry a, nothing is left
        // below.
        assertEquals(List.of(note("n2")), db.findItemsWithoutTags(List.of("b", "z")));
        assertEquals(List.of(), db.findItemsWithoutTags(List.of("a")));
    }

    @Test
    public void writesOnlyWhatIsNewOrAltered() {
        NoteItem gamma = new NoteItem("gamma", "");
        // Adding the same item twice writes one row, and a modify on an item not flagged altered
        // writes nothing.
        db.AddItem(gamma);
        db.AddItem(gamma);
        note("n1").setName("unsaved");
        note("n1").setAltered(false);
        db.ModifyItem(note("n1"));
        drain();
        assertEquals(List.of("gamma"), sql("SELECT name FROM notes WHERE id=?", gamma.getId()));
        assertEquals(List.of("alpha"), sql("SELECT name FROM notes WHERE id='n1'"));
    }

    @Test
    public void theWorkerGoesOnAfterAFailedWriteAndIsReplacedOnceEnded() throws Exception {
        // a name too long for its column fails its insert, not the writes after it
        db.AddItem(new NoteItem("x".repeat(300), ""));
        drain();

        SQLConnectionFactory factory = new MySQLConnectionFactory(Constants.host, Constants.user, Constants.pass);
        // Instance gives the shared worker for this factory. After deRegister ends it, a new
        // SQLDataBase must get a working one, or drain times out.
        ExecuteSQLThread ended = ExecuteSQLThread.Instance(factory);
        ended.deRegister();
        ended.join(5000);
        db = new SQLDataBase(factory, new MySQLTableFactory("notes"), new NoteItemFactory());
        drain();
    }

    @Test
    public void leavesAnItemWhoseRowIsNotNewer() {
        List<SQLItem> told = new ArrayList<SQLItem>();
        NoteItem alpha = note("n1");
        // The local change is kept, since its row carries no newer timestamp.
        alpha.setName("local");
        alpha.setWatcherOfThisItem(item -> told.add(item));
        db.UpdateItemFromDB(alpha);
        // The watcher is cleared once the query has run, even though it was never told.
        waitFor("the update query", () -> alpha.getWatcherOfThisItem() == null);
        assertEquals("local", alpha.getName());
        assertEquals(List.of(), told);
    }

    @Test
    public void loadsAnItemsLiveTagsWithoutWritingThem() {
        // A tag row marked deleted is not loaded, and loading writes nothing, so the table still
        // holds its three rows.
        sql("UPDATE notes_tags SET deleted='1' WHERE id='n1' AND tag='a'");
        NoteItem alpha = new NoteItem("n1", "alpha", null);
        assertTrue(db.GetTagsForItem(alpha));
        drain();
        assertEquals(Set.of("b"), alpha.getTags());
        assertEquals(List.of("3"), sql("SELECT COUNT(*) FROM notes_tags"));
    }
}
