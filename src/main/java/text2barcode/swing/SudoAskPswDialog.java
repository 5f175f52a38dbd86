/*
 * Runs a command through sudo, passing a password on the process's standard input, and shows a
 * modal prompt for that password only when it is needed. The static system entry point loads the
 * command into the shared dialog and runs it once with whatever text the password field already
 * holds. It opens the dialog only if that run exits nonzero or throws. Each OK press or Enter runs
 * the command again: a zero exit value closes the dialog with a positive result, and any process
 * output appears as red error text. The command list, the password field and the result flag are
 * instance state shared by all these calls.
 */
package text2barcode.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import juno.util.Util;

import text2barcode.lib.SwingUtil;
import text2barcode.lib.Sys;
import text2barcode.lib.Utils;

/**
 * Dialog for Password input for use with sudo.<br>
 * Uses singleton pattern
 */
public class SudoAskPswDialog extends JDialog {

	/**
	 * Shared instance returned by get; the constructor also assigns it, so the most recently
	 * constructed dialog replaces any earlier one.
	 */
	private static SudoAskPswDialog instance;
	/**
	 * Filled by setCommand and always starts with "sudo" and "-S" before the caller's arguments.
	 */
	private List<Object> command = new ArrayList<>();
	/**
	 * Set true only after execute returns exit value 0, and read by showDialog once the modal
	 * setVisible call returns.
	 */
	private boolean resultOk;

	public SudoAskPswDialog() {
		SudoAskPswDialog.instance = this;
		initComponents();
		// Modality makes setVisible in showDialog block until the dialog is disposed.
		setModal(true);
	}

	public static SudoAskPswDialog get() {
		if (instance == null) {
			instance = new SudoAskPswDialog();
		}
		return instance;
	}

	private void initComponents() {
		btnOk = new JButton();
		btnCancel = new JButton();
		jLabel1 = new JLabel();
		txtPsw = new JPasswordField();
		txtError = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		// Closing from the window frame disposes without touching resultOk, so showDialog then
		// returns the false left by clearResult.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {
				formWindowOpened(evt);
			}
		});
		ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
		btnOk.setText(bundle.getString("SudoAskPswDialog.btnOk.text"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnOkActionPerformed(evt);
			}
		});
		btnCancel.setText(bundle.getString("SudoAskPswDialog.btnCancel.text"));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		jLabel1.setText(bundle.getString("SudoAskPswDialog.jLabel1.text"));
		txtPsw.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				txtPswActionPerformed(evt);
			}
		});
		txtError.setForeground(Color.red);
		txtError.setText(bundle.getString("SudoAskPswDialog.txtError.text"));
		jLabel2.setFont(new Font("Lucida Grande", Font.BOLD, 13));
		jLabel2.setText(bundle.getString("SudoAskPswDialog.jLabel2.text"));
		jLabel3.setText(bundle.getString("SudoAskPswDialog.jLabel3.text"));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addComponent(jLabel2, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0,
										Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup().addGap(0, 171, Short.MAX_VALUE)
										.addComponent(btnCancel).addPreferredGap(ComponentPlacement.RELATED).addComponent(btnOk))
								.addGroup(Alignment.LEADING,
										layout.createSequentialGroup()
												.addComponent(jLabel1).addPreferredGap(ComponentPlacement.UNRELATED)
												.addGroup(layout
														.createParallelGroup(Alignment.LEADING)
														.addComponent(txtError, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(txtPsw))))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, layout
				.createSequentialGroup().addContainerGap()
				.addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jLabel3)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabel1).addComponent(txtPsw,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED).addComponent(txtError)
				.addPreferredGap(ComponentPlacement.RELATED, 60, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(btnOk).addComponent(btnCancel))
				.addContainerGap()));
		pack();
	}

	private void btnCancelActionPerformed(ActionEvent evt) {
		resultOk = false;
		dispose();
	}

	public List<Object> getCommand() {
		return command;
	}

	/**
	 * For example, setCommand("ls", "/root") gives [sudo, -S, ls, /root]; -S makes sudo read the
	 * password from standard input, where execute writes it.
	 */
	public void setCommand(Object... args) {
		command.clear();
		command.add("sudo");
		command.add("-S");
		for (Object arg : args) {
			command.add(arg);
		}
	}

	public String getPassword() {
		return new String(txtPsw.getPassword());
	}

	/**
	 * Visibility doubles as the error flag read by hasError, so an empty or null message both
	 * hides and clears the label.
	 */
	public void setError(String error) {
		if (Util.isEmpty(error)) {
			txtError.setVisible(false);
			txtError.setText("");
		} else {
			txtError.setVisible(true);
			SwingUtil.setTextHtml(txtError, error);
		}
	}

	public boolean hasError() {
		return txtError.isVisible();
	}

	private void btnOkActionPerformed(ActionEvent evt) {
		// The command runs synchronously here; the button is re-enabled afterwards whether the run
		// succeeded, failed or threw.
		btnOk.setEnabled(false);
		try {
			int exitValue = execute();
			// On a nonzero exit the dialog stays open, showing whatever output execute stored as
			// the error.
			if (exitValue == 0) {
				resultOk = true;
				dispose();
			}
		} catch (Exception e) {
			setError(e.getMessage());
		}
		btnOk.setEnabled(true);
	}

	private void formWindowOpened(WindowEvent evt) {
		txtPsw.requestFocus();
	}

	private void txtPswActionPerformed(ActionEvent evt) {
		// Pressing Enter in the password field takes the same path as the OK button.
		btnOk.doClick();
	}

	private JButton btnOk;
	private JButton btnCancel;
	private JLabel jLabel1;
	private JPasswordField txtPsw;
	private JLabel txtError;
	private JLabel jLabel2;
	private JLabel jLabel3;

	/**
	 * Starts the process, writes the password as one line, reads its output, then waits for it to
	 * end. Any nonempty output becomes the error text, even when the exit value is 0.
	 */
	private synchronized int execute() throws Exception {
		Process process = Sys.terminal(command.toArray(new Object[0]));
		// Try-with-resources closes standard input right after the password line, so the process
		// sees end of input.
		try (OutputStream os = process.getOutputStream()) {
			Utils.writeLine(os, getPassword());
		}
		String lines = Utils.readLines(process);
		process.waitFor();
		if (Util.isNotEmpty(lines)) {
			setError(lines);
		}
		return process.exitValue();
	}

	/**
	 * Resets the state that showDialog and showDialogIfNecessary read, so an earlier run's result
	 * or error does not carry over.
	 */
	public void clearResult() {
		resultOk = false;
		setError(null);
	}

	public boolean showDialog(Component component) {
		clearResult();
		setLocationRelativeTo(component);
		// Blocks until a successful OK, Cancel or a window close disposes the dialog.
		setVisible(true);
		dispose();
		return resultOk;
	}

	/**
	 * If necessary, displays the window to enter the password and then executes
	 * the command
	 * 
	 * @param args
	 *            Command arguments
	 * @return Returns true if error-free
	 */
	public static boolean system(Object... args) {
		SudoAskPswDialog dialog = SudoAskPswDialog.get();
		dialog.setCommand(args);
		return dialog.showDialogIfNecessary(null);
	}

	/**
	 * Executes the command using sudo and, if it fails, displays the window to
	 * enter the password.
	 * 
	 * @param component
	 *            Parent component
	 * @return Returns true if the command succeeded
	 */
	private boolean showDialogIfNecessary(Component component) {
		// A first attempt without showing the prompt; it uses any password still in the field from
		// an earlier use of the shared dialog.
		clearResult();
		try {
			int exitValue = execute();
			if (exitValue == 0) {
				resultOk = true;
				dispose();
				return resultOk;
			} else {
				return showDialog(component);
			}
		} catch (Exception e) {
			// The exception message is set before the dialog opens, so the user sees why the first
			// attempt failed.
			setError(e.getMessage());
			return showDialog(component);
		}
	}

}
