/*
 * Runs the SQLDataBase and SQLTreeDataBase code on a SQLite file instead of MySQL. sqliteFile
 * builds a new temporary database whose notes table holds alpha and beta, then runs any extra
 * statements given. Each test reads, changes and completes items through the database classes,
 * then checks both the item objects and the stored rows.
 */
package com.valdania.SQLItem;

import static com.valdania.SQLItem.TestSupport.*;
import static org.junit.Assert.*;

import com.valdania.SQLItem.NoteTaker.NoteItem;
import com.valdania.SQLItem.NoteTaker.NoteItemFactory;
import com.valdania.SQLItem.TreeList.SQLTreeDataBase;
import com.valdania.SQLItem.TreeList.todo.TodoItem;
import com.valdania.SQLItem.TreeList.todo.TodoItemFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SQLiteTest {

    /** A new SQLite file whose table notes holds alpha (n1) and beta (n2), with these statements run on it. */
    private static SQLConnectionFactory sqliteFile(String... statements) throws Exception {
        // Each call makes its own file, deleted when the JVM exits, so tests share no data.
        File file = File.createTempFile("sqlitem", ".db");
        file.deleteOnExit();
        SQLConnectionFactory sqlite = new SQLiteConnectionFactory(file.getPath());
        // date_updated and deleted default to 0 and '0', so inserted rows need only id, name and
        // note.
        sql(sqlite, "CREATE TABLE notes (id TEXT PRIMARY KEY, name TEXT, note TEXT, date_updated INTEGER DEFAULT 0, deleted CHAR(1) DEFAULT '0')");
        sql(sqlite, "INSERT INTO notes (id,name,note) VALUES ('n1','alpha','one'),('n2','beta','two')");
        for (String statement : statements) {
            sql(sqlite, statement);
        }
        return sqlite;
    }

    @Test
    public void keepsItemsAndTagsInASQLiteFile() throws Exception {
        SQLConnectionFactory sqlite = sqliteFile("CREATE TABLE notes_tags (id TEXT, tag TEXT, deleted CHAR(1) DEFAULT '0')",
                "INSERT INTO notes_tags (id,tag) VALUES ('n1','a')");

        SQLDataBase db = new SQLDataBase(sqlite, new SQLiteTableFactory("notes"), new NoteItemFactory());
        // GetData loads the items and GetTags attaches their tags; both must report true.
        assertTrue(db.GetData());
        assertTrue(db.GetTags());
        assertEquals("[alpha, beta]", db.items.toString());
        NoteItem alpha = (NoteItem) db.findItemById("n1");
        NoteItem beta = (NoteItem) db.findItemById("n2");
        assertEquals(Set.of("a"), alpha.getTags());

        List<SQLItem> told = new ArrayList<SQLItem>();
        // The watcher records every item it is told about. Completing beta must tell it exactly
        // once, with beta, and fill in beta's note "two".
        beta.setWatcherOfThisItem(item -> told.add(item));
        db.CompleteItemFrom(beta);
        alpha.setName("alpha, renamed");
        db.ModifyItem(alpha);
        db.AddTagToItem(beta, "x");
        // Removing alpha's tag a keeps the row with deleted '1', while beta's new tag x is stored
        // with '0', giving "n1 a 1" and "n2 x 0".
        db.RemoveTagFromItem(alpha, "a");
        NoteItem gamma = new NoteItem("gamma", "three");
        db.AddItem(gamma);
        // Gamma's write is polled for, since it may land after AddItem returns; the id comes from
        // the item itself.
        waitFor("the gamma row", () -> sql(sqlite, "SELECT note FROM notes WHERE id=?", gamma.getId()).equals(List.of("three")));

        assertEquals(List.of(beta), told);
        assertEquals("two", beta.getNote());
        assertEquals(List.of("alpha, renamed"), sql(sqlite, "SELECT name FROM notes WHERE id='n1'"));
        assertEquals(List.of("n1 a 1", "n2 x 0"), sql(sqlite, "SELECT id || ' ' || tag || ' ' || deleted FROM notes_tags ORDER BY id"));
    }

    /**
     * sqlite-jdbc's result sets refuse first() and, empty or not, answer a read made before next():
     * each result is read from its first row, and an empty one is left alone.
     */
    @Test
    public void readsForwardOnlyResultsFromTheirFirstRow() throws Exception {
        SQLConnectionFactory sqlite = sqliteFile("CREATE TABLE todos (id TEXT PRIMARY KEY, parentId TEXT, name TEXT, note TEXT, date_updated INTEGER DEFAULT 0, deleted CHAR(1) DEFAULT '0')",
                "INSERT INTO todos (id,parentId,name,note) VALUES ('t1','root','alpha','one'),('t2','t1','beta','two')");
        SQLDataBase notes = new SQLDataBase(sqlite, new SQLiteTableFactory("notes"), new NoteItemFactory());
        SQLTreeDataBase todos = new SQLTreeDataBase(sqlite, new SQLiteTableFactory("todos"), new TodoItemFactory());
        notes.GetData();
        todos.GetData();
        NoteItem alpha = (NoteItem) notes.findItemById("n1");
        NoteItem beta = (NoteItem) notes.findItemById("n2");
        TodoItem parent = (TodoItem) todos.findItemById("t1");
        TodoItem leaf = (TodoItem) todos.findItemById("t2");
        // These changes come after loading: n2 disappears, and t1's new name carries date_updated
        // 5000, later than the default 0 of the loaded rows.
        sql(sqlite, "DELETE FROM notes WHERE id='n2'");
        sql(sqlite, "UPDATE todos SET name='alpha, renamed', date_updated=5000 WHERE id='t1'");

        // alpha's row is not newer, and beta's is gone
        notes.UpdateItemFromDB(alpha);
        // Completing beta from its missing row must leave beta incomplete and never call the
        // watcher.
        List<SQLItem> told = new ArrayList<SQLItem>();
        beta.setWatcherOfThisItem(item -> told.add(item));
        notes.CompleteItemFrom(beta);
        todos.CompleteItemFrom(leaf);
        // UpdateItemAndChildrenFromDB hands back a Connection the caller must close. The leaf t2
        // has no child rows, so its children stay empty. The parent t1 takes the newer name and
        // keeps t2 as its child.
        todos.UpdateItemAndChildrenFromDB(leaf, null).close();
        todos.UpdateItemAndChildrenFromDB(parent, null).close();
        NoteItem gamma = new NoteItem("gamma", "three");
        notes.AddItem(gamma);
        waitFor("the gamma row", () -> sql(sqlite, "SELECT note FROM notes WHERE id=?", gamma.getId()).equals(List.of("three")));

        assertEquals("alpha", alpha.getName());
        assertFalse(beta.isComplete());
        assertEquals(List.of(), told);
        assertEquals("two", leaf.getNote());
        assertEquals(Set.of(), leaf.getChildren());
        assertEquals("alpha, renamed", parent.getName());
        assertEquals("beta", ((TodoItem) parent.findChildWithId("t2")).getName());
    }
}
