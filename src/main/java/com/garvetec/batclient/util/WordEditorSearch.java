package com.garvetec.batclient.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class WordEditorSearch extends javax.swing.JDialog {
    private JTextComponent textComp;
    public WordEditorSearch(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        
        initComponents();
        
        /*
         * This code makes the dialog close when the user presses 
         * the ESCAPE key.
         */
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                setVisible(false);
            }
        };
        
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().registerKeyboardAction(al, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        
    }
    
    /**
     * This is called by the code that creates the dialog
     * and is used to set the text component used for find.
     * @param textComp the text component to find in
     */
    public void setTextComponent(JTextComponent textComp) {
        this.textComp = textComp;
    }
    
    private void initComponents() {                              
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Text to find");
        setMinimumSize(new java.awt.Dimension(125, 23));
        setResizable(false);
        jPanel1.setPreferredSize(new java.awt.Dimension(300, 64));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabel1.setDisplayedMnemonic('t');
        jLabel1.setLabelFor(jTextField1);
        jLabel1.setText("Text To Find:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        jPanel1.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel1.add(jTextField1, gridBagConstraints);

        jButton1.setMnemonic('f');
        jButton1.setText("Find");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        jPanel1.add(jButton1, gridBagConstraints);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }                             

    /**
     * This highlights all of the text that matches the search string,
     * or removes the highlights if the search string is empty.
     * @param evt 
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {                                         
        
        if (jTextField1.getText().length() == 0) {
            removeHighlights(textComp);    
        } else {
            highlight(textComp, jTextField1.getText());
        }
    }                                        
    Highlighter.HighlightPainter myHighlightPainter = 
            new MyHighlightPainter(UIManager.getColor("Table.selectionBackground"));
    class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
        public MyHighlightPainter(Color color) {
            super(color);
        }
    }
    private void highlight(JTextComponent textComp, String pattern) {
        //Remove existing highlights for the text component.
        removeHighlights(textComp);
        //Highlight all occurrences of pattern in the text component
        Highlighter hilite = textComp.getHighlighter();
        Document doc = textComp.getDocument();
        String text = null;
        try {
            //Gets the entire string that is in the text to search.
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
        /*
         * Trying to find each instance of the string so that 
         * the user can tell how many times that pattern occurs.
         */
        int pos = 0;
        //Uses toLowerCase for case-insensitive searching.
        while ((pos = text.toLowerCase().indexOf(pattern.toLowerCase(), pos)) >= 0) {
            try {
                //Add the highlighter to hilite at the location of pos
                hilite.addHighlight(pos, pos + pattern.length(), 
                        myHighlightPainter);
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
            pos += pattern.length();
        } 
    }
    
    private void removeHighlights(JTextComponent textComp) {
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight[] hilites = hilite.getHighlights();
        for (int i = 0; i < hilites.length; i++) {
            if (hilites[i].getPainter() instanceof MyHighlightPainter) {
                hilite.removeHighlight(hilites[i]);
            }
        }   
    }    

    @Override
    public void setVisible(boolean vis) {
        super.setVisible(vis);
        if (vis) {
            jTextField1.setText("");
        } else {
            removeHighlights(textComp);
        }
    }
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField jTextField1;
                 
}
