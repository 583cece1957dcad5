package com.valdania.SQLItem.TreeList.todo;

import javax.swing.JFrame;

public class Todo {

    public static void main( String[] args ) {
        JFrame frame = new JFrame( "Todo" );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.add( new TodoPanel() );
        frame.pack();
        frame.setVisible( true );
    }

}
