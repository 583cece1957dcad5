package com.valdania.SQLItem.TreeList.todo;

import static com.valdania.SQLItem.TestSupport.*;
import static org.junit.Assert.*;

import com.valdania.SQLItem.TestSupport;
import com.valdania.SQLItem.TaggedItemPanel.AddTagPanel;
import com.valdania.SQLItem.TreeList.TreePanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TodoPanelTest {

    private JFrame frame;
    private TodoPanel panel;

    @Before
    public void start() {
        clearTables("todos", "todos_tags");
        // Gamma's row comes before its parent beta and before alpha, so the panel must build the
        // tree whatever order the rows arrive in.
        sql("INSERT INTO todos (id,parentId,name,note) VALUES ('t3','t2','gamma','three'),('t1','root','alpha','one'),"
                + "('t2','t1','beta','two'),('t4','root','delta','four')");
        sql("INSERT INTO todos_tags (id,tag) VALUES ('t1','a'),('t1','b'),('t2','a')");
        frame = onEdt(() -> {
            JFrame f = new JFrame("Todo");
            panel = new TodoPanel();
            f.add(panel);
            f.pack();
            // The frame sits at the screen corner so the Robot's screen points, taken from the
            // tree's on-screen location, fall on the rows.
            f.setLocation(0, 0);
            f.setVisible(true);
            return f;
        });
        // getRowCount grows as each row opens, so this loop also reaches nested rows. Beta must be
        // open for gamma's row to have bounds.
        onEdt(() -> { for (int row = 0; row < tree().getRowCount(); row++) { tree().expandRow(row); } });
    }

    @After
    public void stop() {
        onEdt(() -> frame.dispose());
    }

    private JTree tree() {
        return find(panel, JTree.class);
    }

    private JTextArea editor() {
        return find(panel, JTextArea.class);
    }

    private DefaultMutableTreeNode node(String name) {
        return TestSupport.node(tree(), name);
    }

    private Rectangle row(String name) {
        // getPathBounds gives the row's rectangle in tree coordinates, or null for a row hidden
        // under a closed parent.
        return onEdt(() -> tree().getPathBounds(new TreePath(node(name).getPath())));
    }

    private void pressRow(String name) {
        onEdt(() -> press(tree(), row(name)));
    }

    private String parentOf(String name) {
        // The stored parentId of the first row with this name.
        return sql("SELECT parentId FROM todos WHERE name=?", name).get(0);
    }

    @Test
    public void startsWithTheTreeAtAnyDepth() throws Exception {
        JTabbedPane tabs = find(panel, JTabbedPane.class);
        assertEquals("Todo Items", tabs.getTitleAt(0));
        assertEquals("Search Tags", tabs.getTitleAt(1));
        assertEquals(2, ((DefaultMutableTreeNode) tree().getModel().getRoot()).getChildCount());
        assertSame(node("alpha"), node("beta").getParent());
        assertSame(node("beta"), node("gamma").getParent());
        assertTrue(node("delta").isLeaf());
        assertNotNull(find(panel, AddTagPanel.class));
        assertNotNull(find(panel, JTextField.class, f -> f.getText().equals("New Item")));
        assertNotNull(button(panel, "Add"));
        buildsWithoutItsTable("todos", () -> new TodoPanel());
    }

    @Test
    public void addsItemsAtTheTopAndUnderTheSelectedOne() {
        JTextField name = find(panel, JTextField.class, f -> f.getText().equals("New Item"));
        onEdt(() -> { name.setText("epsilon"); button(panel, "Add").doClick(); });
        // With nothing selected, a new item is stored at the top with parentId root. After beta is
        // pressed, the next item goes under beta (t2) and becomes the selection.
        waitFor("row epsilon", () -> sql("SELECT parentId FROM todos WHERE name='epsilon'").equals(List.of("root")));
        pressRow("beta");
        onEdt(() -> { name.setText("zeta"); button(panel, "Add").doClick(); });
        waitFor("row zeta", () -> sql("SELECT parentId FROM todos WHERE name='zeta'").equals(List.of("t2")));
        assertSame(node("beta"), node("zeta").getParent());
        assertEquals("zeta", onEdt(() -> tree().getLastSelectedPathComponent().toString()));
    }

    @Test
    public void readsANoteThenSavesItsEdit() {
        // Right after the press the editor shows "Waiting For Database...", then alpha's note once
        // it is loaded. Pressing delta afterwards stores the edit.
        assertEquals("Waiting For Database...", onEdt(() -> { press(tree(), row("alpha")); return editor().getText(); }));
        waitFor("alpha's note", () -> editor().getText().equals("one") && editor().isEnabled());
        onEdt(() -> editor().setText("one, edited"));
        pressRow("delta");
        waitFor("alpha's edit saved", () -> sql("SELECT note FROM todos WHERE id='t1'").equals(List.of("one, edited")));
    }

    private void drag(String from, Rectangle to) throws Exception {
        // The Robot moves the real mouse, so this needs a display.
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        Point origin = onEdt(() -> tree().getLocationOnScreen());
        Rectangle start = row(from);
        // The press is 10 pixels into the row at its vertical middle. Ten equal steps then end 10
        // pixels into the target at its vertical middle, and the mouse waits 200 ms there before
        // release.
        robot.mouseMove(origin.x + start.x + 10, origin.y + start.y + start.height / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int step = 1; step <= 10; step++) {
            robot.mouseMove(origin.x + start.x + 10 + (to.x - start.x) * step / 10,
                    origin.y + start.y + start.height / 2 + (to.y + to.height / 2 - start.y - start.height / 2) * step / 10);
        }
        robot.delay(200);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    @Test
    public void movesItemsByDragging() throws Exception {
        // Gamma dropped on the leaf delta becomes its child, with parentId t4.
        drag("gamma", row("delta"));
        waitFor("gamma under delta", () -> parentOf("gamma").equals("t4"));
        assertSame(node("delta"), node("gamma").getParent());

        // leaves may not take children: dropped on gamma, beta lands beside it
        find(panel, TreePanel.class).setAllowAddToLeaf(false);
        drag("beta", row("gamma"));
        // Gamma now sits under delta, so beta, placed beside gamma, also gets parentId t4.
        waitFor("beta beside gamma", () -> parentOf("beta").equals("t4"));

        // A point 20 pixels above the tree's bottom, where no row lies, so the drop counts as
        // empty space and beta moves to the top level.
        drag("beta", new Rectangle(20, tree().getHeight() - 20, 10, 10));
        waitFor("beta at the top level", () -> parentOf("beta").equals("root"));
        assertSame(tree().getModel().getRoot(), node("beta").getParent());
    }

    @Test
    public void addsAndRemovesTags() throws Exception {
        pressRow("alpha");
        // Alpha is pressed first because the helper works on the selected item, which carries tags
        // a and b.
        addAndRemoveTags(panel, "todos", new TodoItemFactory(), "t1");
    }

    @Test
    public void searchesByTags() {
        // An empty search must list all four items, nested ones included.
        searchTags(panel, "alpha,beta,delta,gamma");
    }
}
