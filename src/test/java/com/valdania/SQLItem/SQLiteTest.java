package com.valdania.SQLItem;

import static com.valdania.SQLItem.TestSupport.*;
import static org.junit.Assert.*;

import com.valdania.SQLItem.NoteTaker.NoteItem;
import com.valdania.SQLItem.NoteTaker.NoteItemFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SQLiteTest {

    @Test
    public void keepsItemsAndTagsInASQLiteFile() throws Exception {
        File file = File.createTempFile("sqlitem", ".db");
        file.deleteOnExit();
        SQLConnectionFactory sqlite = new SQLiteConnectionFactory(file.getPath());
        sql(sqlite, "CREATE TABLE notes (id TEXT PRIMARY KEY, name TEXT, note TEXT, date_updated INTEGER DEFAULT 0, deleted CHAR(1) DEFAULT '0')");
        sql(sqlite, "CREATE TABLE notes_tags (id TEXT, tag TEXT, deleted CHAR(1) DEFAULT '0')");
        sql(sqlite, "INSERT INTO notes (id,name,note) VALUES ('n1','alpha','one'),('n2','beta','two')");
        sql(sqlite, "INSERT INTO notes_tags (id,tag) VALUES ('n1','a')");

        SQLDataBase db = new SQLDataBase(sqlite, new SQLiteTableFactory("notes"), new NoteItemFactory());
        assertTrue(db.GetData());
        assertTrue(db.GetTags());
        assertEquals("[alpha, beta]", db.items.toString());
        NoteItem alpha = (NoteItem) db.findItemById("n1");
        NoteItem beta = (NoteItem) db.findItemById("n2");
        assertEquals(Set.of("a"), alpha.getTags());

        List<SQLItem> told = new ArrayList<SQLItem>();
        beta.setWatcherOfThisItem(item -> told.add(item));
        db.CompleteItemFrom(beta);
        alpha.setName("alpha, renamed");
        db.ModifyItem(alpha);
        db.AddTagToItem(beta, "x");
        db.RemoveTagFromItem(alpha, "a");
        NoteItem gamma = new NoteItem("gamma", "three");
        db.AddItem(gamma);
        waitFor("the gamma row", () -> sql(sqlite, "SELECT note FROM notes WHERE id=?", gamma.getId()).equals(List.of("three")));

        assertEquals(List.of(beta), told);
        assertEquals("two", beta.getNote());
        assertEquals(List.of("alpha, renamed"), sql(sqlite, "SELECT name FROM notes WHERE id='n1'"));
        assertEquals(List.of("n1 a 1", "n2 x 0"), sql(sqlite, "SELECT id || ' ' || tag || ' ' || deleted FROM notes_tags ORDER BY id"));
    }
}
