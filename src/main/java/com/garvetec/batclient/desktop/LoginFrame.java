package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.MouseDragMoveListener;
import com.garvetec.batclient.util.json.BatmudHost;
import com.garvetec.batclient.util.vo.MudLogin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * The login window: chooses the mud and character, connects and sends the character name and
 * password. It sits above the channel windows; the server's 05 reply hides it.
 */
public class LoginFrame extends JInternalFrame implements MouseDragMoveOwner, UIRefresher {

	JDesktopPane desktop;
	boolean locked = false;
	boolean loginEnabled = false;
	/**
	 * Set while the saved-login chooser is refilled, so that refilling does not overwrite the
	 * fields.
	 */
	boolean updating = false;
	JPanel contentPane;
	BatInternalFrameUI UI;
	JComboBox<MudLogin> loginBox;
	JComboBox<BatmudHost> mudBox;
	public JTextField accountField;
	JPasswordField passwordField;
	public JCheckBox saveBox;
	public JLabel connectLabel;
	BatGraphicButton loginButton;

	private static final Dimension FRAME_SIZE = new Dimension(360, 255);
	private static final Color TEXT_COLOR = Color.decode("#768e9e");
	private static final Color BORDER_COLOR = Color.decode("#6f899c");
	private static final Color BG_COLOR = new Color(0, 0, 0, 220);

	public LoginFrame(ClientFrame frame) {
		super("LoginFrame", false, false, false, false);

		this.desktop = frame.desktop;

		setSize(FRAME_SIZE);
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		setOpaque(false);
		setFrameIcon(null);
		getRootPane().setOpaque(false);

		UI = new BatInternalFrameUI(this);
		setUI(UI);

		contentPane = new JPanel();
		contentPane.setOpaque(false);
		contentPane.setBorder(null);
		contentPane.setLayout(null);
		setContentPane(contentPane);

		new MouseDragMoveListener(this, contentPane);

		JLabel titleLabel = new JLabel("Login");
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 13));
		titleLabel.setForeground(TEXT_COLOR);
		titleLabel.setBounds(20, 10, 200, 20);
		contentPane.add(titleLabel);

		ActionListener loginAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (loginEnabled) {
					signIn();
				}
			}
		};

		loginBox = new JComboBox<MudLogin>();
		loginBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!updating) {
					applyLogin((MudLogin) loginBox.getSelectedItem());
				}
			}
		});
		addRow("Saved login", loginBox, 40);

		mudBox = new JComboBox<BatmudHost>();
		addRow("Mud", mudBox, 70);

		accountField = new JTextField();
		accountField.addActionListener(loginAction);
		addRow("Character", accountField, 100);

		passwordField = new JPasswordField();
		passwordField.addActionListener(loginAction);
		addRow("Password", passwordField, 130);

		saveBox = new JCheckBox("Remember password");
		saveBox.setOpaque(false);
		saveBox.setForeground(TEXT_COLOR);
		saveBox.setBounds(106, 158, 230, 20);
		contentPane.add(saveBox);

		loginButton = new BatGraphicButton("Login");
		loginButton.setActionListener(loginAction);
		loginButton.setBounds(110, 188, 100, 28);
		contentPane.add(loginButton);

		BatGraphicButton createButton = new BatGraphicButton("New character");
		createButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CharCreationFrame charFrame = new CharCreationFrame();
				// Same layer as this window, so the creation page is not hidden behind it.
				charFrame.setLayer(JLayeredPane.POPUP_LAYER);
				try {
					charFrame.setSelected(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		createButton.setBounds(220, 188, 120, 28);
		contentPane.add(createButton);

		connectLabel = new JLabel("");
		connectLabel.setForeground(TEXT_COLOR);
		connectLabel.setBounds(20, 222, 320, 20);
		contentPane.add(connectLabel);

		// Login stays off until startup has loaded scripts and plugins.
		setLoginEnabled(false);

		// fixFocus may be called before the frame is shown, so focus is placed again on showing.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				fixFocus();
			}
		});

		setVisible(false);
		desktop.add(this);
		// Above the channel windows, which are shown before this window.
		setLayer(JLayeredPane.POPUP_LAYER);
	}

	private void addRow(String text, JComponent field, int y) {
		JLabel label = new JLabel(text);
		label.setForeground(TEXT_COLOR);
		label.setBounds(20, y, 85, 22);
		contentPane.add(label);
		field.setBackground(Color.BLACK);
		field.setForeground(Color.LIGHT_GRAY);
		if (field instanceof JTextField) {
			((JTextField) field).setCaretColor(Color.WHITE);
			field.setBorder(new LineBorder(Color.DARK_GRAY, 1));
		}
		field.setBounds(110, y, 230, 22);
		contentPane.add(field);
	}

	/**
	 * Fills the mud chooser from the host list and the saved-login chooser from the remembered
	 * logins. The first saved login is put into the fields.
	 */
	public void updateMudAndCharacterData(List<BatmudHost> muds, List<MudLogin> logins) {
		mudBox.removeAllItems();
		for (BatmudHost host : muds) {
			mudBox.addItem(host);
		}
		// The chooser selects its first entry as it is filled.
		fillLogins(logins, null);
		applyLogin((MudLogin) loginBox.getSelectedItem());
	}

	private void fillLogins(List<MudLogin> logins, MudLogin select) {
		updating = true;
		loginBox.removeAllItems();
		for (MudLogin login : logins) {
			loginBox.addItem(login);
			if (select != null && login.getCharacter().equalsIgnoreCase(select.getCharacter()) && login.getMudId().equals(select.getMudId())) {
				loginBox.setSelectedItem(login);
			}
		}
		updating = false;
	}

	/**
	 * Puts a saved login into the fields and selects its mud.
	 */
	private void applyLogin(MudLogin login) {
		if (login == null) {
			return;
		}
		accountField.setText(login.getCharacter());
		passwordField.setText(login.getPassword());
		for (int i = 0; i < mudBox.getItemCount(); i++) {
			if (login.getMudId().equals(mudBox.getItemAt(i).getId())) {
				mudBox.setSelectedIndex(i);
				break;
			}
		}
	}

	public void setLabelText(String text) {
		connectLabel.setText(text);
	}

	public void setLoginEnabled(boolean b) {
		loginEnabled = b;
		loginButton.setEnabled(b);
	}

	/**
	 * Connects to the chosen mud and sends the character name and the password. Also used by
	 * Reconnect and by auto-reconnect from another thread, with this window hidden.
	 */
	public void signIn() {
		String account = accountField.getText().trim();
		String password = new String(passwordField.getPassword());

		// With no host list the defaults in Main are kept.
		Integer mudId = 1;
		BatmudHost host = (BatmudHost) mudBox.getSelectedItem();
		if (host != null) {
			Main.setMudConnection(host.getAddressHostname(), host.getAddressPort(), Boolean.TRUE.equals(host.getEncryption()));
			mudId = host.getId();
		}

		// addLogin keeps the first entry, so a remembered login with another password is dropped
		// first.
		final MudLogin login = new MudLogin(mudId, account, password);
		for (Iterator<MudLogin> it = Main.getLogins().iterator(); it.hasNext();) {
			MudLogin old = it.next();
			if (old.getCharacter().equalsIgnoreCase(account) && old.getMudId().equals(mudId) && !password.equals(old.getPassword())) {
				it.remove();
			}
		}
		Main.addLogin(login);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				fillLogins(Main.getLogins(), login);
			}
		});

		// The party frame compares slot names against this.
		Main.frame.playerName = account;

		connectLabel.setText("Connecting to " + Main.HOST_NAME + ":" + Main.HOST_PORT + "...");
		if (Main.net.connect()) {
			connectLabel.setText("Logging in...");
			Main.net.send(account);
			Main.net.send(password);
		} else {
			connectLabel.setText("Could not connect to " + Main.HOST_NAME + ":" + Main.HOST_PORT + ".");
		}
	}

	/**
	 * Selects this window and puts keyboard focus where the user types next.
	 */
	public void fixFocus() {
		try {
			setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (accountField.getText().length() == 0) {
			accountField.requestFocusInWindow();
		} else {
			passwordField.requestFocusInWindow();
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}

	/**
	 * Left empty; paintComponent draws the frame line.
	 */
	public void paintBorder(Graphics g) {

	}

	public void paintComponent(Graphics g) {
		g.setColor(BG_COLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(BORDER_COLOR);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	@Override
	public void refreshUI() {
		setUI(UI);
	}
}
