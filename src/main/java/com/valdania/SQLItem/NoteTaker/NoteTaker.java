/*
 * Starts the note window: a frame that ends the program when closed, holding a NotePanel that is
 * given that frame.
 */
package com.valdania.SQLItem.NoteTaker;

import javax.swing.JFrame;

public class NoteTaker {
    
    public static void main(String[] args){
        JFrame frame=new JFrame("NoteTaker");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new NotePanel(frame));
        frame.pack();
        frame.setVisible(true);
    }
}
