/*
 * Shows a searchable, single-selection list of items and tells registered listeners which item the
 * user picked. OnSearchTags asks the database for items carrying every comma-separated tag in the
 * search field, or takes all items when the field is blank. It then keeps those the optional
 * filter accepts and reloads the list. addItem tags a new item with the current search and selects
 * it, and a mouse press on the list passes the selected item to each listener.
 */
package com.valdania.SQLItem.TaggedItemPanel;

import com.valdania.SQLItem.SQLDataBase;
import com.valdania.SQLItem.SQLItem;
import com.valdania.SQLItem.SQLItemFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class TaggedItemPanel extends JPanel{
    private SQLDataBase db;
    private JList itemList;
    private DefaultListModel listModel;
    private JTextField tagSearchTxt;
    /**
     * Optional extra test in OnSearchTags; null lets every found item through.
     */
    private SQLItemFilter itemFilter;
    /**
     * A HashSet, so adding a listener twice keeps one copy, and the order in which listeners are
     * called is not fixed.
     */
    private Set<ListItemSelectionListener> listeners;

    public SQLItemFilter getItemFilter(){
        return this.itemFilter;
    }
    public void setItemFilter(SQLItemFilter itemFilter){
        this.itemFilter = itemFilter;
    }

    public Set<ListItemSelectionListener> getListeners() {
        return listeners;
    }

    public void setListeners(Set<ListItemSelectionListener> listeners) {
        this.listeners = listeners;
    }

    public void addListItemSelectionListener(ListItemSelectionListener listener){
        listeners.add(listener);
    }
    public void removeListItemSelectionListener(ListItemSelectionListener listener){
        listeners.remove(listener);
    }

    /**
     * Each comma piece of the search text is trimmed and added as a tag, so a new item matches the
     * search that is showing. Empty pieces, as from an empty field, are skipped.
     */
    public void addItem(SQLItem item){
        // tag it in the database with the current search tags
        String[] tags = tagSearchTxt.getText().split(",");
        for(String tag : tags){
            if (tag.trim().length() == 0) { continue; }
            db.AddTagToItem(item, tag.trim());
        }
        // add it to the list and select it
        listModel.addElement(item);
        // The true argument scrolls the list so the new item is visible.
        itemList.setSelectedValue(item, true);
    }
    
    public TaggedItemPanel(SQLDataBase db){
        super(new GridBagLayout());
        this.db = db;
        this.listeners = new HashSet<ListItemSelectionListener>();
        
        //Create a constraints to use with the layout
        GridBagConstraints constraints = new GridBagConstraints();
        
        //Add the search label
        constraints.gridx = 0;
        // Row 0 holds the label, field and button; only the field has weightx 1, so it alone
        // widens with the panel. The one constraints object is reused, so fields left unchanged
        // carry over to later components.
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;
        constraints.weighty = 0;
        this.add(new JLabel("Search Tags:"), constraints);

        tagSearchTxt = new JTextField("");
        tagSearchTxt.setColumns(20);
        constraints.gridx = 1;
        constraints.weightx = 1;
        this.add(tagSearchTxt, constraints);
        
        this.itemFilter = null;

        JButton searchTagBtn = new JButton("Search");
        searchTagBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                OnSearchTags();
            }
        });
        constraints.gridx = 2;
        constraints.weightx = 0;
        this.add(searchTagBtn, constraints);
        
        listModel = new DefaultListModel<SQLItem>();
        itemList = new JList(listModel);
        itemList.setLayoutOrientation(JList.VERTICAL);
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Shows 20 rows before scrolling; SINGLE_SELECTION limits getSelectedValue to one item.
        itemList.setVisibleRowCount(20);
        JScrollPane scrollerList = new JScrollPane(itemList);
        constraints.gridx = 0;
        constraints.gridy = 1;
        // The list spans all three columns of row 1 and takes all extra height and width.
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        this.add(scrollerList, constraints);

        MouseListener ml = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e){
                OnPressed(e);
            }
        };
        itemList.addMouseListener(ml);
    }
    
    public void populateList(Collection<SQLItem> items){
        // Replaces the whole list, keeping the collection's iteration order.
        listModel.clear();
        Iterator<SQLItem> itr = items.iterator();
        while(itr.hasNext()){
            SQLItem item = itr.next();
            listModel.addElement(item);
        }
    }
    
    public void OnSearchTags(){
        List<SQLItem> items = null;
        List<SQLItem> newItems = new ArrayList<SQLItem>();
        if (tagSearchTxt.getText().trim().length() == 0){
            // A blank field lists every item the database holds.
            items = db.items;
        } else {
            // Pieces are passed as split, spaces included, so "a, b" asks for "a" and " b".
            String[] tagList = tagSearchTxt.getText().split(",");
            items = db.findItemsWithAllTags(Arrays.asList(tagList));
        }
        for(SQLItem item : items){
            if (this.itemFilter == null || this.itemFilter.TestSQLItem(item)){
                newItems.add(item);
            }
        }
        populateList(newItems);
    }
    
    public void OnPressed(MouseEvent e){
        // Uses whatever the list has selected when the press is handled; with nothing selected, no
        // listener is called.
        SQLItem item = (SQLItem)itemList.getSelectedValue();
        if (item != null){
            Iterator<ListItemSelectionListener> itr = listeners.iterator();
            while (itr.hasNext()){
                itr.next().OnListItemSelected(item);
            }
        }
    }

    public SQLItem getSelectedItem() {
        // Null when nothing is selected.
        return (SQLItem)itemList.getSelectedValue();
    }
}
