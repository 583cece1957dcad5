package com.valdania.SQLItem;

import static org.junit.Assert.*;

import com.valdania.SQLItem.NoteTaker.Constants;
import com.valdania.SQLItem.TaggedItemPanel.AddTagPanel;
import com.valdania.SQLItem.TaggedItemPanel.TaggedItemPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Reaches the local database and the Swing components of a panel, as a user would.
 */
public class TestSupport {

    /**
     * One MySQL factory over the Constants settings, used by every helper that takes no factory.
     */
    public static final SQLConnectionFactory connectionFactory = new MySQLConnectionFactory(Constants.host, Constants.user, Constants.pass);

    /** Runs an update, or a query whose first column is returned, row by row. */
    public static List<String> sql(String sql, Object... values) {
        return sql(connectionFactory, sql, values);
    }

    /**
     * Values bind to the ? marks in order. execute() returning true means a result set; otherwise
     * the update count is ignored. Any failure, a null connection included, becomes a
     * RuntimeException.
     */
    public static List<String> sql(SQLConnectionFactory factory, String sql, Object... values) {
        List<String> column = new ArrayList<String>();
        try (Connection conn = factory.getConnection(); PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                pst.setObject(i + 1, values[i]);
            }
            if (pst.execute()) {
                ResultSet rs = pst.getResultSet();
                while (rs.next()) {
                    // Only the first column of each row is read, as a string.
                    column.add(rs.getString(1));
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return column;
    }

    public static void clearTables(String... tables) {
        for (String table : tables) {
            // The table name is pasted into the SQL text, since JDBC cannot bind names as
            // parameters.
            sql("DELETE FROM " + table);
        }
    }

    /** Polls, for at most ten seconds, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The condition runs on the event thread, so it may read components, and it is checked
        // every 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * From the event thread the task runs directly, since invokeAndWait there would throw.
     * Exceptions from the task come back wrapped in RuntimeException.
     */
    public static <T> T onEdt(Callable<T> task) {
        // A one-element array, because the lambda cannot assign a local.
        Object[] result = new Object[1];
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                return task.call();
            }
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = task.call();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static void onEdt(Runnable task) {
        onEdt(() -> { task.run(); return null; });
    }

    /** The first component of the type, depth first, that passes the test. */
    public static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends Component> T find(Component c, Class<T> type) {
        return find(c, type, t -> true);
    }

    public static AbstractButton button(Component c, String text) {
        // The text must match exactly. With no such button this gives null, and click then fails
        // inside onEdt.
        return find(c, AbstractButton.class, b -> b.getText().equals(text));
    }

    public static void click(Component c, String text) {
        onEdt(() -> button(c, text).doClick());
    }

    /** A left mouse press in the middle of the bounds, the event the lists and trees listen to. */
    public static void press(JComponent c, Rectangle r) {
        // The event is dispatched straight to the component, not posted, so listeners run on the
        // calling thread. Callers wrap this in onEdt.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    /** The names in a list, sorted and joined by commas. */
    public static String names(JList<?> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i).toString());
        }
        // Sorted, so the result does not depend on the list's order.
        names.sort(null);
        return String.join(",", names);
    }

    /**
     * Adds and removes tags on a panel whose selected item, id, carries tags a and b: "c,d" adds
     * two rows and buttons, an empty field adds nothing, pressing c marks its row deleted, and a
     * fresh SQLDataBase over the table no longer gives the item c.
     */
    public static void addAndRemoveTags(Container panel, String table, SQLItemFactory itemFactory, String id) throws Exception {
        AddTagPanel tagsPanel = find(panel, AddTagPanel.class);
        JTextField field = find(tagsPanel, JTextField.class);
        // Only rows with deleted='0' count as the item's tags.
        String tags = "SELECT tag FROM " + table + "_tags WHERE id=? AND deleted='0' ORDER BY tag";
        onEdt(() -> { field.setText("c,d"); button(tagsPanel, "Add Tag").doClick(); });
        waitFor("rows c and d", () -> sql(tags, id).equals(List.of("a", "b", "c", "d")));
        // An empty field must add nothing, and the check for a, b and d below would catch a stray
        // row.
        onEdt(() -> { field.setText(""); button(tagsPanel, "Add Tag").doClick(); });
        click(tagsPanel, "c");
        waitFor("row c marked deleted", () -> sql("SELECT deleted FROM " + table + "_tags WHERE id=? AND tag='c'", id).equals(List.of("1")));
        assertEquals(List.of("a", "b", "d"), sql(tags, id));
        assertNull(button(tagsPanel, "c"));
        assertNotNull(button(tagsPanel, "d"));

        // A fresh SQLDataBase reloads from the table, so this shows the removal was stored and not
        // only shown.
        SQLDataBase fresh = new SQLDataBase(connectionFactory, new MySQLTableFactory(table), itemFactory);
        fresh.GetData();
        fresh.GetTags();
        assertEquals(Set.of("a", "b", "d"), fresh.findItemById(id).getTags());
    }

    /**
     * Searches by tags on a panel whose items are alpha (tags a, b), beta (tag a) and the others
     * in all.
     */
    public static void searchTags(Container panel, String all) {
        TaggedItemPanel search = find(panel, TaggedItemPanel.class);
        JTextField field = find(search, JTextField.class);
        JList<?> list = find(search, JList.class);
        // Each case is a search text and the sorted names it must list. An empty search lists
        // every item.
        String[][] cases = {{"a,b", "alpha"}, {"a", "alpha,beta"}, {"", all}};
        for (String[] c : cases) {
            onEdt(() -> { field.setText(c[0]); button(search, "Search").doClick(); });
            assertEquals(c[1], onEdt(() -> names(list)));
        }
    }

    /**
     * Builds a panel while its table is renamed away: the error dialog shows and, once its OK is
     * pressed, the panel is built all the same.
     */
    public static void buildsWithoutItsTable(String table, Callable<JPanel> build) throws Exception {
        // The rename is undone in finally, so a failed check does not leave the table missing for
        // later tests.
        sql("RENAME TABLE " + table + " TO " + table + "_away");
        try {
            FutureTask<JPanel> panel = new FutureTask<JPanel>(build);
            // Started with invokeLater, not onEdt, because the modal error dialog would hold
            // invokeAndWait until OK is pressed.
            SwingUtilities.invokeLater(panel);
            // The first JDialog showing is taken to be the error dialog.
            Callable<Window> dialog = () -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
            waitFor("the error dialog", () -> onEdt(dialog) != null);
            click(onEdt(dialog), "OK");
            // Waits up to ten seconds for the build to finish once the dialog is closed.
            assertNotNull(panel.get(10, TimeUnit.SECONDS));
        } finally {
            sql("RENAME TABLE " + table + "_away TO " + table);
        }
    }

    /** The node of the tree whose item has this name. */
    public static DefaultMutableTreeNode node(JTree tree, String name) {
        // Breadth first, so among equal names the shallowest node is returned. Returns null when
        // none matches.
        Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (name.equals(node.getUserObject().toString())) {
                return node;
            }
        }
        return null;
    }
}
