package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.BatMenu;
import com.garvetec.batclient.desktop.ScriptFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.SwingUtilities;

public class ExampleScriptHTMLActionListener implements ActionListener
{
	String scriptURL;
	BatMenu menu;

	public ExampleScriptHTMLActionListener(BatMenu menu, String url)
	{
		this.scriptURL = url;
		this.menu = menu;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// The download runs off the event dispatch thread so the menu does not freeze while the
		// script loads; the frame is then built and shown on the event dispatch thread, since its
		// layout off that thread can deadlock with it. Each action creates a new frame.
		Thread loader = new Thread()
		{
			@Override
			public void run()
			{
				String text = "";
				try
				{
					System.out.println("Loading text from URL...");
					text = FileHandler.fetchURLContent(new URL(scriptURL));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// On failure the editor shows the exception message instead of the script.
					text = e.getMessage();
				}
				System.out.println("Loading done...");
				final String loaded = text;
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						System.out.println("Creating script frame...");
						ScriptFrame frame = new ScriptFrame(Main.frame);
						frame.getEditor().setText(loaded);
						frame.getEditor().setCaretPosition(0);
						if (frame.isVisible())
							frame.setVisible(false);
						else
						{
							frame.setVisible(true);
							frame.toFront();
							try
							{
								frame.setSelected(true);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				});
			}

		};
		loader.start();
	}

}
