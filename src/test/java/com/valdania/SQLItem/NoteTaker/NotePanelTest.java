/*
 * Drives a NotePanel in a shown frame, as a user would, against the notes and notes_tags tables of
 * the local database. Each test starts from two notes, alpha (n1, tags a and b) and beta (n2, tag
 * a), and disposes the frame afterwards. Component work runs on the event dispatch thread through
 * onEdt. Table checks are polled with waitFor until the expected rows appear, rather than asserted
 * at once.
 */
package com.valdania.SQLItem.NoteTaker;

import static com.valdania.SQLItem.TestSupport.*;
import static org.junit.Assert.*;

import com.valdania.SQLItem.SQLItem;
import com.valdania.SQLItem.TaggedItemPanel.AddTagPanel;
import com.valdania.SQLItem.TaggedItemPanel.TaggedItemPanel;

import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NotePanelTest {

    private JFrame frame;
    private NotePanel panel;

    @Before
    public void start() {
        // Both tables are emptied first so the list holds only the two rows inserted here.
        clearTables("notes", "notes_tags");
        sql("INSERT INTO notes (id,name,note) VALUES ('n1','alpha','one'),('n2','beta','two')");
        sql("INSERT INTO notes_tags (id,tag) VALUES ('n1','a'),('n1','b'),('n2','a')");
        // The panel field is assigned inside the event-thread task, so it is set by the time onEdt
        // returns the frame.
        frame = onEdt(() -> {
            JFrame f = new JFrame("NoteTaker");
            panel = new NotePanel(f);
            f.add(panel);
            f.pack();
            f.setVisible(true);
            return f;
        });
    }

    @After
    public void stop() {
        onEdt(() -> frame.dispose());
    }

    private JList<?> list() {
        return find(panel, JList.class);
    }

    /**
     * Returns the first position whose element's text equals the name, or -1 when none does. item
     * and pressNote pass that -1 on unchecked, so they need a name that is listed.
     */
    private int index(String name) {
        JList<?> list = list();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (list.getModel().getElementAt(i).toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private SQLItem item(String name) {
        return (SQLItem) list().getModel().getElementAt(index(name));
    }

    private void pressNote(String name) {
        // Presses the middle of the note's cell; the index is looked up twice and gives the same
        // row both times.
        press(list(), list().getCellBounds(index(name), index(name)));
    }

    private JTextArea editor() {
        return find(panel, JTextArea.class);
    }

    /**
     * Sets the search field, which is the first text field inside the TaggedItemPanel, and the
     * field still showing "New Item", then clicks Add, all in one event-thread task. The search
     * text is comma separated, as in "a,b".
     */
    private void addNote(String search, String name) {
        onEdt(() -> {
            find(find(panel, TaggedItemPanel.class), JTextField.class).setText(search);
            find(panel, JTextField.class, f -> f.getText().equals("New Item")).setText(name);
            click(panel, "Add");
        });
    }

    @Test
    public void startsWithTheNotesAndTheirTags() throws Exception {
        // names sorts the entries, so this holds whatever order the list shows them in.
        assertEquals("alpha,beta", onEdt(() -> names(list())));
        assertEquals(Set.of("a", "b"), item("alpha").getTags());
        assertEquals(Set.of("a"), item("beta").getTags());
        assertNotNull(button(panel, "Search"));
        assertNotNull(button(find(panel, AddTagPanel.class), "Add Tag"));
        assertNotNull(find(panel, JTextField.class, f -> f.getText().equals("New Item")));
        assertEquals("", editor().getText());
        // Also checks that a panel built with a null frame still comes up while the notes table is
        // renamed away, once its error dialog is dismissed.
        buildsWithoutItsTable("notes", () -> new NotePanel(null));
    }

    @Test
    public void addsATaggedNoteAndEditsItsOwnNote() {
        addNote("a,b", "gamma");
        // The new row's id is read back from the table because the test cannot know it beforehand.
        waitFor("row gamma", () -> sql("SELECT id FROM notes WHERE name='gamma'").size() == 1);
        String id = sql("SELECT id FROM notes WHERE name='gamma'").get(0);
        assertEquals("gamma", onEdt(() -> list().getSelectedValue().toString()));
        assertEquals(Set.of("a", "b"), item("gamma").getTags());
        // The tags typed in the search field become the new note's tag rows: "a,b" gives rows a
        // and b.
        waitFor("tag rows", () -> sql("SELECT tag FROM notes_tags WHERE id=? ORDER BY tag", id).equals(List.of("a", "b")));

        // the editor is the new note's: what is typed there is saved into it, not into alpha
        assertEquals("", onEdt(() -> editor().getText()));
        onEdt(() -> editor().setText("gamma's note"));
        // Pressing another note is what stores the editor's text. Alpha's note must still read
        // "one" afterwards.
        onEdt(() -> pressNote("alpha"));
        waitFor("gamma's note saved", () -> sql("SELECT note FROM notes WHERE id=?", id).equals(List.of("gamma's note")));
        assertEquals(List.of("one"), sql("SELECT note FROM notes WHERE id='n1'"));
    }

    @Test
    public void readsANoteThenSavesItsEdit() {
        // Just after the press, before the read finishes, the editor shows "Retrieving Data...".
        // The test then waits for beta's text and for the editor to be enabled again.
        assertEquals("Retrieving Data...", onEdt(() -> { pressNote("beta"); return editor().getText(); }));
        waitFor("beta's note", () -> editor().getText().equals("two") && editor().isEnabled());
        onEdt(() -> editor().setText("two, edited"));
        onEdt(() -> pressNote("alpha"));
        waitFor("beta's edit saved", () -> sql("SELECT note FROM notes WHERE id='n2'").equals(List.of("two, edited")));
    }

    @Test
    public void addsAndRemovesTags() throws Exception {
        onEdt(() -> pressNote("alpha"));
        // Alpha is pressed first because addAndRemoveTags works on the selected item, which must
        // carry tags a and b.
        addAndRemoveTags(panel, "notes", new NoteItemFactory(), "n1");
    }

    @Test
    public void searchesByTags() {
        // "alpha,beta" is the full list that an empty search must show.
        searchTags(panel, "alpha,beta");
    }

    @Test
    public void trimsTagPiecesAndSkipsEmptyOnes() {
        onEdt(() -> pressNote("beta"));
        AddTagPanel tagsPanel = find(panel, AddTagPanel.class);
        // " x , y,, " splits into " x ", " y", "" and " ". Once trimmed, the empty pieces are
        // skipped, so only x and y are stored beside beta's a.
        onEdt(() -> { find(tagsPanel, JTextField.class).setText(" x , y,, "); button(tagsPanel, "Add Tag").doClick(); });
        waitFor("rows x and y", () -> sql("SELECT tag FROM notes_tags WHERE id='n2' ORDER BY tag").equals(List.of("a", "x", "y")));
        click(tagsPanel, "y");
        // Pressing a tag's button keeps its row but sets deleted to '1'.
        waitFor("row y marked deleted", () -> sql("SELECT deleted FROM notes_tags WHERE tag='y'").equals(List.of("1")));

        // an empty search field gives a new note no tag at all
        addNote("", "delta");
        waitFor("row delta", () -> sql("SELECT id FROM notes WHERE name='delta'").size() == 1);
        assertEquals(Set.of(), item("delta").getTags());
        onEdt(() -> pressNote("alpha"));
        // Waiting for delta's empty note to be stored makes sure delta's writes have landed before
        // checking that it has no tag rows.
        waitFor("writes done", () -> sql("SELECT note FROM notes WHERE name='delta'").equals(List.of("")));
        assertEquals(List.of(), sql("SELECT tag FROM notes_tags WHERE id=(SELECT id FROM notes WHERE name='delta')"));
    }
}
