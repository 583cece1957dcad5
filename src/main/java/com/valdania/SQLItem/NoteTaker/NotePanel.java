/*
 * Swing panel that connects to the MySQL note table when built, then shows a tagged list of notes
 * beside an editable text area, with a tag editor and an add row beneath. Selecting a list item
 * first saves the text area into the previously selected note and writes it back, then shows the
 * new one. A note loaded without its text is fetched through the database, and its text is shown
 * when OnSQLItemChanged reports it. lastItem is the one item whose edits are saved on the next
 * selection.
 */
package com.valdania.SQLItem.NoteTaker;

import com.valdania.SQLItem.MySQLConnectionFactory;
import com.valdania.SQLItem.MySQLTableFactory;
import com.valdania.SQLItem.SQLDataBase;
import com.valdania.SQLItem.SQLItem;
import com.valdania.SQLItem.SQLItemChangedListener;
import com.valdania.SQLItem.TaggedItemPanel.AddTagPanel;
import com.valdania.SQLItem.TaggedItemPanel.ListItemSelectionListener;
import com.valdania.SQLItem.TaggedItemPanel.TaggedItemPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NotePanel extends JPanel implements ListItemSelectionListener,SQLItemChangedListener{
    
    private SQLDataBase db;
    private MySQLTableFactory tableFactory;
    private NoteItemFactory itemFactory;
    private MySQLConnectionFactory connectionFactory;
    private JTextArea noteText;
    private TaggedItemPanel itemPanel;
    private JTextField newNameTxt;
    private NoteItem lastItem;
    private AddTagPanel tagsPanel;
    
    public NotePanel (Component parent){
        super(new GridBagLayout());
        GridBagConstraints constraints=new GridBagConstraints();
        lastItem=null;
        connectionFactory = new MySQLConnectionFactory(Constants.host, Constants.user, Constants.pass);
        tableFactory=new MySQLTableFactory(Constants.tableName);
        itemFactory = new NoteItemFactory();
         try {
            db=new SQLDataBase(connectionFactory,tableFactory,itemFactory);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(getParent(), String.format("Unable to connect to database%s%s",System.getProperty("line.separator"),ex), "database error", JOptionPane.ERROR_MESSAGE);
            // without a database the panel stays empty
            return;
        }
        db.GetData();
        db.GetTags();
        itemPanel=new TaggedItemPanel(db);
        itemPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        itemPanel.addListItemSelectionListener(this);
        itemPanel.OnSearchTags();
        // Row 0 holds the list in column 0 and the text area in column 1, both with weight 1 so
        // they share extra space evenly.
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.weightx=1.0;
        constraints.weighty=1.0;
        add(itemPanel,constraints);
        noteText=new JTextArea();
        noteText.setColumns(40);
        JScrollPane scrollerText=new JScrollPane(noteText);
        scrollerText.setBorder(BorderFactory.createLoweredBevelBorder());
        // The same constraints object is reused, so gridy 0, weighty 1 and the other settings
        // carry over from the list cell.
        constraints.gridx=1;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.weightx=1.0;
        add(scrollerText,constraints);
        tagsPanel=new AddTagPanel(db);
        tagsPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        constraints.gridx=0;
        constraints.gridwidth=2;
        constraints.gridy=1;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.weightx=1.0;
        // Weight 0 keeps the tag row at its preferred height while row 0 takes any extra height;
        // row 2 below inherits this 0 and gridwidth 2.
        constraints.weighty=0;
        add(tagsPanel,constraints);
        JPanel nip=new JPanel(new GridBagLayout());
        GridBagConstraints c=new GridBagConstraints();
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridx=0;
        c.gridy=0;
        c.weightx=0;
        c.weighty=0;
        nip.add(new JLabel("New Item:"),c);
        newNameTxt=new JTextField("New Item");
        c.gridx=1;
        c.weightx=1;
        nip.add(newNameTxt,c);
        JButton button=new JButton("Add");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt){
                OnAddItemClicked();
            }
        });
        c.gridx=2;
        c.weightx=0;
        nip.add(button,c);
        constraints.gridx=0;
        constraints.gridy=2;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.gridwidth=2;
        add(nip,constraints);
    }
    
    private void OnAddItemClicked(){
        // New notes start with an empty text and the name typed in the field.
        addItem(newNameTxt.getText(),"");
    }
    
    private void addItem(String name,String note){
        NoteItem item=new NoteItem(name,note);
        db.AddItem(item);
        itemPanel.addItem(item);
        // Selecting the new item also saves the text of the previously shown note.
        OnListItemSelected(item);
        repaint();
    }

    @Override
    public void OnListItemSelected(SQLItem item) {
        // Only a complete item is saved, since an incomplete one's text area holds the retrieving
        // placeholder rather than its note; ModifyItem runs even when setNote saw no change.
        if(lastItem!=null && lastItem.isComplete()){
             lastItem.setNote(noteText.getText());
             db.ModifyItem(lastItem);
         }
         // Throws ClassCastException unless the item is a NoteItem or null.
         lastItem=(NoteItem)item;
         if(lastItem==null){
             // A null selection clears the text but leaves the area's enabled state as it was.
             noteText.setText("");
         }else if(lastItem.isComplete()){
             noteText.setText(lastItem.getNote());
             noteText.setEnabled(true);
         }else{
             // the note arrives later; OnSQLItemChanged fills it in
             noteText.setText("Retrieving Data...");
             // The panel is registered as watcher before CompleteItemFrom is called, so it is
             // already in place when the item is completed.
             item.setWatcherOfThisItem(this);
             db.CompleteItemFrom(item);
             // Editing stays disabled until the note arrives, so typed text cannot mix with the
             // placeholder.
             noteText.setEnabled(false);
         }
         tagsPanel.setItem(item);
    }
    
    @Override
    public void OnSQLItemChanged(SQLItem item) {
        // A result for an item that is no longer selected is not shown, since the text area now
        // belongs to another note.
        if(lastItem==item){
            noteText.setText(lastItem.getNote());
            noteText.setEnabled(true);
        }
        item.setWatcherOfThisItem(null);
    }
}
