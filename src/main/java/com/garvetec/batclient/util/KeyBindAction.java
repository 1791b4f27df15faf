/*
 * An action holding a command string that may contain several commands separated by ";". When
 * fired, it disables itself, runs each part in order through performCommand, and then re-enables
 * itself. GlobalHotkeyManager skips disabled actions, so pressing the key again while the commands
 * run triggers nothing. performCommand handles a fixed set of window, dialog, action-button and
 * command-line commands directly against the static state in Main. It passes any other string to
 * the CommandParser singleton.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.KeybindDialog;
import com.garvetec.batclient.desktop.QuitDialog;
import com.garvetec.batclient.desktop.QuitMenu;
import com.garvetec.batclient.scripting.CommandParser;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class KeyBindAction extends AbstractAction
{
    String command;


    /**
     * Shared by every binding, so /quit can hide a quit menu that any earlier /quit opened.
     */
    public static QuitMenu quitMenu = null;

    public KeyBindAction(String command)
    {
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }

    public void performCommand(String command)
    {
        // Commands are compared exactly, including case and spaces; only the action-button and
        // /keybind forms match by prefix.
        if (command.equals("/fullscreen"))
        {
            Main.frame.setFullscreen(!Main.frame.isFullscreen());

        }else if (command.equals("/quit"))
        {
            // /quit toggles: an open quit dialog is closed, disposed and cleared, and focus is
            // sent back to the command line. Otherwise a visible quit menu is hidden, or a new
            // menu or dialog is created depending on hideTaskbar.
            if (Main.quitDialog == null)
            {
                if (Main.frame.hideTaskbar)
                {
                    if (quitMenu != null && quitMenu.isVisible())
                    {
                        quitMenu.setVisible(false);
                    } else
                    {
                        quitMenu = new QuitMenu();
                    }
                } else
                {
                    Main.quitDialog = new QuitDialog(Main.frame);
                    Main.quitDialog.fixFocus();
                }
            } else
            {
                Main.quitDialog.setVisible(false);
                Main.quitDialog.dispose();
                Main.quitDialog = null;
                Main.requestFocusOnLastUsedCommandLine();
            }

        } else if (command.equals("/minimize"))
        {
            Main.frame.setExtendedState(Frame.ICONIFIED);
            Main.requestFocusOnLastUsedCommandLine();

        } else if (command.equals("/frameToBack"))
        {
            // Acts on the desktop's selected internal frame and does nothing when none is
            // selected.
            JInternalFrame frame = Main.frame.desktop.getSelectedFrame();
            if (frame != null)
                frame.moveToBack();

        } else if ((command.startsWith("/actionbutton") && !command.startsWith("/actionbuttons2")) || command.startsWith("/actionbuttons1"))
        {

            String[] split = command.split("=");

            try
            {

                // Numbers are 1-based, so "/actionbuttons1=3" reads 3 and uses index 2. A missing
                // "=", a non-number or an index outside the button array all throw into the catch,
                // which prints the usage text.
                int button = Integer.parseInt(split[1]);
                --button;
                Main.actionButtons1.getButtons()[button].perform();
                Main.actionButtons1.getButtons()[button].simulateClick();

            } catch (Exception ex)
            {
                Main.frame.printText("generic", "Invalid /actionbutton1 command. Format: /actionbuttons1=1\n" +
                        "Where the actionbutton number is between 1-24.\n", false);
            }

        } else if (command.startsWith("/verticalactionbutton") || command.startsWith("/actionbuttons2"))
        {

            String[] split = command.split("=");

            try
            {

                int button = Integer.parseInt(split[1]);
                --button;
                // The second set only runs the button's action, without the simulated click the
                // first set also shows.
                Main.actionButtons2.getButtons()[button].perform();

            } catch (Exception ex)
            {
                Main.frame.printText("generic", "Invalid /actionbuttons2 command. Format: /actionbuttons2=1\n" +
                        "Where the actionbutton number is between 1-24.\n", false);
            }

        } else if (command.startsWith("/keybind"))
        {

            // Opens the dialog from a new thread after a 300 ms pause, so actionPerformed returns
            // at once; any failure there is ignored.
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(300);
                        new KeybindDialog(Main.frame);
                    } catch (Exception e)
                    {
                    }
                }
            }.start();

        } else if (command.equals("/switchtab forward"))
        {
            Main.frame.switchTab(true);

        } else if (command.equals("/switchtab back"))
        {
            Main.frame.switchTab(false);

        } else if (command.equals("/switchframe forward"))
        {
            Main.frame.switchFrame(true);

        } else if (command.equals("/switchframe back"))
        {
            Main.frame.switchFrame(false);

        } else if (command.equals("/clc"))
        {

            try
            {
                // Any exception here, such as from having no last used command line, is ignored
                // and the key simply has no effect; the editing branches below behave the same.
                Main.getLastUsedCommandLine().setText("");
            } catch (Exception e)
            {
            }

        } else if (command.equals("/del"))
        {
            try
            {
                Main.getLastUsedCommandLine().deleteChar();
            } catch (Exception e)
            {
            }

        } else if (command.equals("/backspace"))
        {
            try
            {
                Main.getLastUsedCommandLine().backSpace();
            } catch (Exception e)
            {
            }

        } else if (command.equals("/commandline focus"))
        {
            try
            {
                Main.getLastUsedCommandLine().grabFocus();
            } catch (Exception e)
            {
            }
        }else if (command.equals("/commandline moveCursorToEnd"))
        {
            try
            {
                Main.getLastUsedCommandLine().moveCursorToEnd();
            } catch (Exception e)
            {
            }
        }else if (command.equals("/commandline moveCursorToBeginning"))
        {
            try
            {
                Main.getLastUsedCommandLine().moveCursorToBeginning();
            } catch (Exception e)
            {
            }
        }else if (command.equals("/commandline moveCursorOneWordForward"))
        {
            try
            {
                Main.getLastUsedCommandLine().moveCursorOneWordForward();
            } catch (Exception e)
            {
            }
        }else if (command.equals("/commandline moveCursorOneWordBackward"))
        {
            try
            {
                Main.getLastUsedCommandLine().moveCursorOneWordBackward();
            } catch (Exception e)
            {
            }

        } else if (command.equals("/commandline historyNextCommand"))
        {
            try
            {
                // History moves print the trace instead of staying silent.
                Main.getLastUsedCommandLine().performHistoryDown();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

        } else if (command.equals("/commandline historyPreviousCommand"))
        {
            try
            {
                Main.getLastUsedCommandLine().performHistoryUp();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

        } else if (command.equals("/commandline deleteFromCursorToEndOfLine"))
        {
            try
            {
                Main.getLastUsedCommandLine().deleteFromCursorToEndOfLine();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }else if (command.equals("/commandline deleteFromCursorToEndOfWord"))
        {
            try
            {
                Main.getLastUsedCommandLine().deleteFromCursorToEndOfWord();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }else if (command.equals("/commandline deletePreviousWord"))
        {
            try
            {
                Main.getLastUsedCommandLine().deletePreviousWord();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }




        // Everything else goes to the command parser
        else
        {
            CommandParser.getInstance().doCommand(command, null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        setEnabled(false);
        // Parts are not trimmed, so "a; /quit" passes " /quit" with its leading space; it matches
        // no branch and goes to the command parser.
        String[] split = command.split(";");
        for (String c : split)
        {
            performCommand(c);
        }
        setEnabled(true);
    }


}
