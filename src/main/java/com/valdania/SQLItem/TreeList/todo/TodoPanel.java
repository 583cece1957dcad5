/*
 * Builds the to-do editor: a tree view and a tag search on two tabs beside a note editor, with a
 * tag row and an add-item row below. Opening the panel connects to the database and loads items
 * and tags; if the connection fails, nothing else is built. The item selected in either the tree
 * or the search list becomes lastItem and its note is shown. When the selection moves, the edited
 * note is first written back and saved. Items loaded without their note are completed through the
 * database, and the panel fills the editor when the change notification comes back.
 */
package com.valdania.SQLItem.TreeList.todo;

import com.valdania.SQLItem.MySQLConnectionFactory;
import com.valdania.SQLItem.MySQLTableFactory;
import com.valdania.SQLItem.SQLItem;
import com.valdania.SQLItem.SQLItemChangedListener;
import com.valdania.SQLItem.TaggedItemPanel.AddTagPanel;
import com.valdania.SQLItem.TaggedItemPanel.ListItemSelectionListener;
import com.valdania.SQLItem.TaggedItemPanel.TaggedItemPanel;
import com.valdania.SQLItem.TreeList.SQLTreeDataBase;
import com.valdania.SQLItem.TreeList.TreeItem;
import com.valdania.SQLItem.TreeList.TreeItemModifyListener;
import com.valdania.SQLItem.TreeList.TreePanel;
import com.valdania.SQLItem.TreeList.TreeRowSelectionListener;
import com.valdania.SQLItem.TreeList.TreeSorter;

import java.awt.Color;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

public class TodoPanel extends JPanel implements TreeRowSelectionListener, ListItemSelectionListener, TreeItemModifyListener, SQLItemChangedListener {

    private SQLTreeDataBase db;
    private MySQLTableFactory tableFactory;
    private TodoItemFactory itemFactory;
    private MySQLConnectionFactory connectionFactory;
    private JTextArea noteText;
    private TreePanel treePanel;
    private JTextField newNameTxt;
    private TaggedItemPanel searchPanel;
    private AddTagPanel tagsPanel;
    private JTabbedPane tabbedPane;
    /**
     * Item whose note is in the editor; the editor text is saved back into it when another item is
     * selected.
     */
    private TodoItem lastItem = null;

    public TodoPanel() {
        super( new GridBagLayout() );

        connectionFactory = new MySQLConnectionFactory( Constants.host, Constants.user, Constants.pass );
        tableFactory = new MySQLTableFactory( Constants.tableName );
        itemFactory = new TodoItemFactory();

        try {
            // If this throws, the panel stays empty after the dialog.
            db = new SQLTreeDataBase( connectionFactory, tableFactory, itemFactory );
        } catch( SQLException ex ) {
            JOptionPane.showMessageDialog( this.getParent(), String.format( "Unable to connect to database%s%s", System.getProperty( "line.separator" ), ex ), "database error", JOptionPane.ERROR_MESSAGE );
            return;

        }
        // Items must be loaded before the tree is built, because the root nodes come from
        // db.items.
        db.GetData();
        db.GetTags();

        GridBagConstraints constraints = new GridBagConstraints();
        lastItem = null;
        treePanel = new TreePanel( db );
        treePanel.addTreeRowSelectionListener( this );
        treePanel.setAllowAddToLeaf( true );
        treePanel.addTreeItemModifyListener( this );
        treePanel.setRootNodes( TreeSorter.sortItems( db.items ) );
        JScrollPane scrollerTree = new JScrollPane( treePanel );

        searchPanel = new TaggedItemPanel( db );
        searchPanel.addListItemSelectionListener( this );
        searchPanel.OnSearchTags();

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab( "Todo Items", scrollerTree );
        tabbedPane.addTab( "Search Tags", searchPanel );

        // The tabs in column 0 and the note editor in column 1 both have weightx 1, so extra width
        // is split evenly between them.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;

        add( tabbedPane, constraints );

        noteText = new JTextArea();
        noteText.setColumns( 25 );
        JScrollPane scrollerText = new JScrollPane( noteText );
        scrollerText.setBorder( BorderFactory.createLoweredBevelBorder() );

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        add( scrollerText, constraints );

        tagsPanel = new AddTagPanel( db );
        tagsPanel.setBorder( BorderFactory.createLineBorder( Color.black ) );
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        constraints.gridy = 1;
        // Spans both columns with weighty 0; the add row below keeps that weighty, so all extra
        // height goes to row 0.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.weighty = 0;
        add( tagsPanel, constraints );

        // Row of label, name field and Add button; only the field has weightx, so it takes the
        // spare width.
        JPanel nip = new JPanel( new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;

        nip.add( new JLabel( "New Item:" ), c );
        newNameTxt = new JTextField( "New Item" );
        c.gridx = 1;
        c.weightx = 1;
        nip.add( newNameTxt, c );
        JButton button = new JButton( "Add" );
        button.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                OnAddItemClicked();

            }
        } );
        c.gridx = 2;
        c.weightx = 0;
        nip.add( button, c );

        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 2;

        add( nip, constraints );

    }

    private void OnAddItemClicked() {
        addItem( newNameTxt.getText(), "" );
    }

    private void addItem( String name, String note ) {
        TodoItem item = null;
        // With nothing selected, the item goes under the literal parent id root. Otherwise it
        // becomes a child of the selection, which may be a leaf because adding to leaves is
        // allowed.
        if( treePanel.getSelectedItem() == null ) {
            item = new TodoItem( name, note, "root" );
        } else {
            item = new TodoItem( name, note, treePanel.getSelectedItem().getId() );
        }
        db.AddItem( item );
        treePanel.addItem( item );
        // The search list receives the item only while its tab is showing.
        if( tabbedPane.getSelectedComponent().equals( searchPanel ) ) {
            searchPanel.addItem( item );
        }
        // The tag row now edits the new item, while the note editor still shows lastItem.
        tagsPanel.setItem( item );
        this.repaint();
    }

    @Override
    public void OnTreeRowSelected( int selRow, TreePath selPath ) {
        // Save the note of the previous item only if it was loaded and editable
        if( lastItem != null && lastItem.isComplete() && noteText.isEnabled() ) {
            lastItem.setNote( noteText.getText() );
            db.ModifyItem( lastItem );
        }
        lastItem = (TodoItem) treePanel.getSelectedItem();
        if( lastItem == null ) {
            noteText.setText( "" );
        } else if( lastItem.isComplete() ) {
            noteText.setEnabled( true );
            noteText.setText( lastItem.getNote() );
        } else {
            noteText.setEnabled( false );
            lastItem.setWatcherOfThisItem( this );
            db.CompleteItemFrom( lastItem );
            noteText.setText( "Waiting For Database..." );
        }
        tagsPanel.setItem( lastItem );

    }

    @Override
    public void OnListItemSelected( SQLItem item ) {
        // Mirrors OnTreeRowSelected for picks made in the search list: save the previous note,
        // then show or fetch the new one.
        if( lastItem != null && lastItem.isComplete() && noteText.isEnabled() ) {
            lastItem.setNote( noteText.getText() );
            db.ModifyItem( lastItem );
        }

        lastItem = (TodoItem) item;
        if( lastItem == null ) {
            noteText.setText( "" );
        } else if( lastItem.isComplete() ) {
            noteText.setText( lastItem.getNote() );
            noteText.setEnabled( true );
        } else {
            noteText.setText( "Retrieving Data..." );
            lastItem.setWatcherOfThisItem( this );
            db.CompleteItemFrom( lastItem );
            noteText.setEnabled( false );
        }
        tagsPanel.setItem( item );
    }

    @Override
    public void OnTreeItemModified( TreeItem modifiedItem ) {
        // Refreshes the editor only when the modified item is the one on display; every
        // modification is then saved.
        if( (modifiedItem instanceof TodoItem) && lastItem != null && lastItem.equals( modifiedItem ) ) {
            noteText.setText( ((TodoItem) modifiedItem).getNote() );
            noteText.setEnabled( true );
        }
        db.ModifyItem( modifiedItem );
    }

    @Override
    public void OnSQLItemChanged( SQLItem item ) {
        // Ignored unless the change concerns the item still on display and that item is now
        // complete, so a late reply for an item the user has left does not overwrite the editor.
        if( item.equals( lastItem ) && lastItem.isComplete() ) {
            noteText.setText( lastItem.getNote() );
            noteText.setEnabled( true );
        }
    }

}
