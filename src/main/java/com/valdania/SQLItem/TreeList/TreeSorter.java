/*
 * Builds a forest of TreeItems from a flat list by linking each item to the item whose id matches
 * its parent id. Items with the parent id root, in any letter case, go into the returned list, and
 * the others are added as children of their parent, whether that parent is already placed or still
 * waiting. Items whose parent cannot be found get the parent id root and become top-level entries.
 * Entries that are not TreeItems are left out.
 */
package com.valdania.SQLItem.TreeList;

import com.valdania.SQLItem.SQLItem;

import java.util.ArrayList;
import java.util.List;

public class TreeSorter {
    public static List<TreeItem> sortItems (List<SQLItem> items) {
        List<SQLItem>   oldList = new ArrayList<SQLItem>(items);
        List<TreeItem>  newList = new ArrayList<TreeItem>();

        TreeItem tItem      = null;

        // Walks backwards so removing index i leaves every lower index valid. Example: with [A
        // root, B under A, C under B], C attaches to the pending B, then B to the pending A, then
        // A becomes the only top-level entry, carrying B and C.
        for (int i = oldList.size(); --i >= 0; ) {
            if (!(oldList.get(i) instanceof TreeItem)) { continue; }
            tItem = (TreeItem) oldList.get(i);

            if (tItem.getParentId().equalsIgnoreCase("root")) {
                newList.add(tItem);
                oldList.remove(i);
            } else {
                // Search newList first
                if (searchTreeListForParent(newList, tItem, oldList) || searchListForParent(oldList, tItem)) {
                } else   {
                    // *** Parent not found - simple reset the parent to root
                    oldList.remove(i);
                    // This changes the item's own parent id, not just where it is placed.
                    tItem.setParentId("root");
                    newList.add(tItem);
                }
            }
        }

        return newList;
    }

    /**
     * Looks at each top-level entry and then through all of its descendants; the first match takes
     * the item and removes it from the pending list.
     */
    private static boolean searchTreeListForParent(List<TreeItem> newList, TreeItem tItem, List<SQLItem> items) {
        for (TreeItem t : newList) {
            if (t.getId().equals(tItem.getParentId())) {
                items.remove(tItem);
                t.addChild(tItem);
                return true;
            } else {
                if (searchItemChildrenForParent(t, tItem, items)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks through findChildWithId on t, then recurses into each child, so the whole subtree
     * under t is searched.
     */
    private static boolean searchItemChildrenForParent(TreeItem t, TreeItem tItem, List<SQLItem> items) {
        TreeItem parent;

        parent = t.findChildWithId(tItem.getParentId());
        if (parent != null) {
            items.remove(tItem);
            parent.addChild(tItem);
            return true;
        } else {
            // search the grandchildren and deeper
            for (TreeItem child : t.getChildren()) {
                if (searchItemChildrenForParent(child, tItem, items)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Attaches to a parent still pending, or to one of its descendants, so it moves along with that
     * parent when the parent is placed later.
     */
    private static boolean searchListForParent(List<SQLItem> items, TreeItem tItem) {
        for (SQLItem item : items) {
            if (item instanceof TreeItem) {
                TreeItem t = (TreeItem) item;
                if (t.getId().equals(tItem.getParentId())) {
                    items.remove(tItem);
                    t.addChild(tItem);
                    return true;
                } else if (searchItemChildrenForParent(t, tItem, items)) {
                    return true;
                }
            }
        }

        return false;
    }
}
