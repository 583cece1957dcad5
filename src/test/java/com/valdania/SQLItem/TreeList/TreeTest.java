package com.valdania.SQLItem.TreeList;

import static com.valdania.SQLItem.TestSupport.*;
import static org.junit.Assert.*;

import com.valdania.SQLItem.MySQLTableFactory;
import com.valdania.SQLItem.SQLItem;
import com.valdania.SQLItem.TreeList.todo.TodoItem;
import com.valdania.SQLItem.TreeList.todo.TodoItemFactory;

import java.awt.dnd.DnDConstants;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class TreeTest {

    private static TodoItem todo(String id, String parentId) {
        return new TodoItem(id, parentId, id, new Timestamp(0));
    }

    /** A above B above C above D, sorted from the order of the ids given. */
    private static List<TreeItem> sorted(String order) {
        List<SQLItem> items = new ArrayList<SQLItem>();
        for (char id : order.toCharArray()) {
            // Each letter's parent is the letter before it, and A's parent is "root". For "ADBC",
            // D gets C, B gets A and C gets B, so the order given changes only the input order,
            // never the tree.
            items.add(todo(String.valueOf(id), id == 'A' ? "root" : String.valueOf((char) (id - 1))));
        }
        return TreeSorter.sortItems(items);
    }

    @Test
    public void sortsParentsAtAnyDepth() {
        // "DCBA" lists every child before its parent and "ADBC" mixes the order. Both must give
        // the single top item A with D three levels down, and sorting must not mark D as altered.
        for (String order : new String[] {"DCBA", "ADBC"}) {
            List<TreeItem> top = sorted(order);
            assertEquals(1, top.size());
            TreeItem d = top.get(0).findChildWithId("B").findChildWithId("C").findChildWithId("D");
            assertEquals("C", d.getParentId());
            assertFalse(d.isAltered());
        }
    }

    @Test
    public void addsChildrenStoredInTheTable() throws Exception {
        clearTables("todos");
        sql("INSERT INTO todos (id,parentId,name,note) VALUES ('t1','root','alpha',''),('t2','t1','beta',''),('t3','t1','gamma','')");
        SQLTreeDataBase db = new SQLTreeDataBase(connectionFactory, new MySQLTableFactory("todos"), new TodoItemFactory());
        TodoItem alpha = todo("t1", "root");
        TodoItem beta = todo("t2", "t1");
        // Beta is already alpha's child before the update. The update must keep that same object
        // and add only gamma, giving two children rather than three.
        alpha.addChild(beta);
        Connection conn = db.UpdateItemAndChildrenFromDB(alpha, null);
        conn.close();
        assertSame(beta, alpha.findChildWithId("t2"));
        assertEquals("gamma", ((TodoItem) alpha.findChildWithId("t3")).getName());
        assertEquals(2, alpha.getChildren().size());
    }

    @Test
    public void panelAddsInsertsFindsAndRemovesItems() {
        TreePanel panel = new TreePanel(null);
        panel.setRootNodes(sorted("ABC"));
        assertEquals("C", panel.findItemByID("C").getUserObject().toString());
        // An item with an empty parent id is added at the top with parent "root" and becomes the
        // selection.
        TodoItem e = new TodoItem("E", "", "");
        panel.addItem(e);
        assertEquals("root", e.getParentId());
        assertSame(e, panel.getSelectedItem());
        TodoItem f = todo("F", "");
        // Inserting F under C's node makes C the parent of F's node.
        panel.insertItem(panel.findItemByID("C"), f, true);
        assertSame(panel.findItemByID("C"), panel.findItemByID("F").getParent());
        panel.refreshItem(f);
        assertSame(f, panel.removeItemByID("F"));
        assertNull(panel.findItemByID("F"));
        // Once F and the selected E are removed, only A remains at the top, since B and C sit
        // beneath it.
        assertSame(e, panel.removeSelected());
        assertEquals(1, panel.getRoot().getChildCount());
    }

    @Test
    public void dropsNeverIntoTheOwnSubtreeAndBesideLeavesWhenAsked() {
        TreePanel panel = new TreePanel(null);
        List<TreeItem> items = sorted("ABC");
        items.add(todo("D", "root"));
        panel.setRootNodes(items);
        JTree tree = find(panel, JTree.class);
        TreeDragSource drag = new TreeDragSource(tree, DnDConstants.ACTION_MOVE);
        DefaultMutableTreeNode root = panel.getRoot();

        // Moving a node onto itself, or onto a descendant (C is A's grandchild), is refused and
        // leaves B under A.
        assertFalse(drag.moveNode(node(tree, "B"), node(tree, "B")));
        assertFalse(drag.moveNode(node(tree, "A"), node(tree, "C")));
        assertSame(node(tree, "A"), node(tree, "B").getParent());

        // onto empty space: the top level
        assertTrue(drag.moveNode(node(tree, "C"), root));
        assertSame(root, node(tree, "C").getParent());
        // Moving C to the root also sets its item's parent id to "root" and takes it out of B's
        // child set, which becomes empty.
        assertEquals("root", ((TreeItem) node(tree, "C").getUserObject()).getParentId());
        assertEquals(Set.of(), ((TreeItem) node(tree, "B").getUserObject()).getChildren());

        // With leaf adds barred, C dropped on the now childless B goes beside it under A, and C's
        // parent id becomes A.
        drag.setAllowAddToLeaf(false);
        assertTrue(drag.moveNode(node(tree, "C"), node(tree, "B")));
        assertSame(node(tree, "A"), node(tree, "C").getParent());
        assertEquals("A", ((TreeItem) node(tree, "C").getUserObject()).getParentId());

        drag.setAllowAddToLeaf(true);
        // With leaf adds allowed again, the leaf D takes C as its child.
        assertTrue(drag.moveNode(node(tree, "C"), node(tree, "D")));
        assertSame(node(tree, "D"), node(tree, "C").getParent());
    }
}
