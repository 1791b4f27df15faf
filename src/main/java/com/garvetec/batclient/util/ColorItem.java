/*
 * Menu item shown in the colour it edits. Choosing it hides the quit menu if it is open and opens
 * a colour chooser. The chosen colour goes to Main.textParser.ansi.setAnsi under this item's
 * palette code.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.BatMenuItem;
import com.garvetec.batclient.desktop.QuitMenu;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

public class ColorItem extends BatMenuItem
{

	String code;
	Color c;
	/**
	 * code is a palette letter for ANSI.setAnsi, where only its first character matters, and c is
	 * the current colour used to start the chooser.
	 */
	public ColorItem( String name, String code, Color c )
	{
		super( name );
		this.code = code;
		this.c = c;
		this.setForeground( c );
		this.addActionListener( new ActionListener(){
			@Override
            public void actionPerformed( ActionEvent e ){
				// Hides the quit menu before the modal dialog opens, so it does not stay above it.
				if( QuitMenu.currentInstance != null )
					QuitMenu.currentInstance.setVisible( false );

                Color newColor = JColorChooser.showDialog(  Main.frame,
                        "Choose color of text", ColorItem.this.c);

                // showDialog returns null when the user cancels, and then the palette is left
                // unchanged.
                if( newColor != null )
                    Main.textParser.ansi.setAnsi( ColorItem.this.code, newColor );
                else
                    System.out.println( "Aborted color..." );
			}
		});
	}

}
