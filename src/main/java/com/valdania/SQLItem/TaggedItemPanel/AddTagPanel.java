/*
 * Lets the user view, add and remove the tags of one item, showing each tag as a button after a
 * fixed label, text field and Add Tag button. setItem swaps the item and rebuilds the tag buttons
 * from its tags. OnAddTag writes new tags through the database and appends a button for each one,
 * and clicking a tag button deletes that tag from the database and from the panel. With no item
 * set, adding and removing do nothing.
 */
package com.valdania.SQLItem.TaggedItemPanel;

import com.valdania.SQLItem.SQLDataBase;
import com.valdania.SQLItem.SQLItem;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddTagPanel extends JPanel implements ActionListener{
    private JTextField newTagTxt;
    private SQLDataBase db;
    /**
     * The item whose tags are shown; it stays null until setItem is called, and while null, adding
     * and removing tags are disabled.
     */
    private SQLItem item;
    
    public void setItem(SQLItem item){
        this.item = item;
        refreshTags();
    }
    
    public AddTagPanel(SQLDataBase db){
        super(new FlowLayout(FlowLayout.LEFT));
        
        add(new JLabel("New Tag:"));
        
        this.db = db;
        this.newTagTxt = new JTextField("");
        this.newTagTxt.setColumns(20);
        add(this.newTagTxt);
        
        JButton newTagBtn = new JButton("Add Tag");
        // The Add Tag button gets its own listener, so only tag buttons reach this panel's
        // actionPerformed.
        newTagBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                OnAddTag();
            }
        });
        add(newTagBtn);
    }
    
    /**
     * Splits the field on commas, so "a,b" adds two tags; each piece is trimmed, so "a, b" adds "b".
     * A button appears only when the database call returns true.
     */
    public void OnAddTag(){
        String tags = newTagTxt.getText().trim();
        if(tags.length() == 0 || item == null){
            return;
        }
        
        for (String tag : tags.split(",")){
            tag = tag.trim();
            if (tag.length() == 0) { continue; }
            if (db.AddTagToItem(item, tag)){
                JButton tBtn = new JButton(tag);
                tBtn.addActionListener(this);
                add(tBtn);
                // Lays out and repaints at once so the new button shows without waiting for
                // another layout pass.
                getLayout().layoutContainer(this);
                repaint();
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (item == null) { return; }
        if (JButton.class.isInstance(e.getSource())){
            JButton btn = (JButton)e.getSource();
            db.RemoveTagFromItem(item, btn.getText());
            // The button is removed whatever the database call returns.
            remove(btn);
            getLayout().layoutContainer(this);
            repaint();
        }
    }
    
    public void refreshTags(){
        int i = this.getComponentCount();
        // Indices 0 to 2 hold the label, field and Add Tag button, so only index 3 and up are
        // cleared; counting down keeps each removal from shifting indices not yet visited.
        while(--i > 2){
            Component c = this.getComponent(i);
            if (c instanceof JButton){
                this.remove(c);
            }
        }
        
        if (this.item != null){
            for(String tag : this.item.getTags()){
                JButton btn = new JButton(tag);
                btn.addActionListener(this);
                this.add(btn);
            }
        }
        
        getLayout().layoutContainer(this);
        repaint();
    }
}
