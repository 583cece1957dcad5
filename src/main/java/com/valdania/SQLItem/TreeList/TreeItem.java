/*
 * Gives a database item a parent id and a set of child items, so items can form a tree. addChild
 * and removeChild keep the child's parent id in step, setting it to this item's id or to
 * "deleted", and parent id changes mark the item altered.
 */
package com.valdania.SQLItem.TreeList;

import com.valdania.SQLItem.SQLItem;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

public abstract class TreeItem extends SQLItem{
    private String parentId;
    private Set<TreeItem> children;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        // set the parentId for the item, marking it altered when it changes
        if (this.parentId == null){
            this.parentId = parentId;
            this.setAltered(true);
        } else if (!this.parentId.equals(parentId)){
            this.parentId = parentId;
            this.setAltered(true);
        }
    }

    public boolean isLeaf() { return this.getChildren().isEmpty(); }

    public Set<TreeItem> getChildren() {
        return children;
    }

    public void setChildren(Set<TreeItem> children) {
        this.children = children;
    }
    
    public void addChild(TreeItem newChild){
        // Membership follows the HashSet's equality, so re-adding an equal child neither
        // duplicates it nor touches its parent id.
        if (!this.children.contains(newChild)){
            this.children.add(newChild);
            newChild.setParentId(this.getId());
        }
    }
    
    public void removeChild(TreeItem oldChild){
        if (this.children.contains(oldChild)){
            this.children.remove(oldChild);
            oldChild.setParentId("deleted");
        }
    }

    public TreeItem findChildWithId(String id){
        for (TreeItem t : this.getChildren()){
            if (t.getId().equals(id)){ return t; }
        }
        return null;
    }
    public TreeItem(String parentId){
        super();
        this.children = new HashSet<TreeItem>();
        this.parentId = parentId;
    }
    
    public TreeItem(String id, String parentId, Timestamp date_updated){
        super(id, date_updated);
        this.parentId = parentId;
        this.children = new HashSet<TreeItem>();
    }
    
    @Override
    public String toString(){
        // Every TreeItem prints as "root" unless a subclass overrides this.
        return "root";
    }
}
