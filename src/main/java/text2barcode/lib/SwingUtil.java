/*
 * Static helpers for a Swing UI: installing a look and feel, building file and directory choosers,
 * copying data between collections and list or combo box models, showing text and error dialogs,
 * attaching a shared cut/copy/paste/select-all popup to text fields, and exporting a table model
 * as tab-separated text to the clipboard. Most methods are independent, but the look-and-feel
 * helpers change the global UIManager state that every component created afterwards picks up. The
 * only shared state is a static key/value cache written by saveInstance and read by getInstance.
 */
package text2barcode.lib;

import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import juno.util.Util;

import org.apache.commons.lang3.SystemUtils;

public class SwingUtil {

  /**
   * Tooltips stay visible for 8000 ms instead of the Swing default, and the FlatLaf light theme is
   * installed, so call this before any window is built.
   */
  public static void init() {
    ToolTipManager.sharedInstance().setDismissDelay(8000);
    setLookAndFeel();
  }

  public static void setLookAndFeel() {
    try {
      UIManager.setLookAndFeel(new FlatIntelliJLaf());
    } catch (Exception e) {
      // A failure is only printed, so the application keeps running with whatever look and feel
      // was active.
      System.out.println("An Exception occured: " + e);
    }
  }

  public static void setLookAndFeel(final LookAndFeel lookAndFeel) {
    try {
      UIManager.setLookAndFeel(lookAndFeel);
    } catch (Exception ex) {
    }
  }

  public static void setLookAndFeel(final String lookAndFeel) {
    try {
      UIManager.setLookAndFeel(lookAndFeel);
    } catch (Exception ex) {
    }
  }

  /**
   * Installs Nimbus only if the running JRE lists it; otherwise nothing changes and nothing is
   * logged.
   */
  public static void setLookAndFeelNimbus() {
    try {
      for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
        if ("Nimbus".equals(info.getName())) {
          UIManager.setLookAndFeel(info.getClassName());
          break;
        }
      }
    } catch (final Exception ex) {
      Logger.getLogger(SwingUtil.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Returns a chooser that always renders with the platform's native look and feel, whatever look
   * and feel the rest of the UI uses.
   */
  public static JFileChooser newSysChooser(final String currentDirectoryPath) {
    final JFileChooser chooser = new JFileChooser(currentDirectoryPath) {
      @Override
      public void updateUI() {
        // JFileChooser calls updateUI from its constructor and again on every look-and-feel
        // refresh, so the global look and feel is switched to the system one just long enough for
        // super.updateUI to pick up native delegates.
        LookAndFeel old = UIManager.getLookAndFeel();
        try {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (final Throwable ex) {
          // If the switch fails, clearing old skips both the background fix and the restore, and
          // the chooser simply keeps the current look and feel.
          old = null;
        }

        super.updateUI();

        if (old != null) {
          // The label background is read while the system look and feel is still installed, so the
          // chooser panel matches native dialogs.
          final Color background = UIManager.getColor("Label.background");
          setBackground(background);
          setOpaque(true);

          // Restoring the previous look and feel is required, or every component created later
          // would also come out in the system look.
          SwingUtil.setLookAndFeel(old);
        }
      }
    };

    chooser.setPreferredSize(new Dimension(650, 450));

    return chooser;
  }

  public static JFileChooser newChooser(final String currentDirectoryPath) {
    final JFileChooser chooser = new JFileChooser(currentDirectoryPath);

    chooser.setPreferredSize(new Dimension(650, 450));

    return chooser;
  }

  /**
   * On macOS the native AWT FileDialog is used and switched to folder selection through the Apple
   * system property; elsewhere a directories-only JFileChooser is used, and both paths return null
   * on cancel.
   */
  public static File chooserDirectory(final Dialog parent, final String path) {
    if (SystemUtils.IS_OS_MAC) {
      System.setProperty("apple.awt.fileDialogForDirectories", "true");
      final FileDialog dialog = new FileDialog(parent, "Choose destination", FileDialog.LOAD);
      dialog.setDirectory(path);
      dialog.setVisible(true);
      final String name = dialog.getFile();
      final String dir = dialog.getDirectory();

      // FileDialog reports a cancel by returning null from getFile, and then no File is built.
      if (name == null || dir == null) {
        return null;
      }

      return new File(dialog.getDirectory(), dialog.getFile());
    }

    final JFileChooser chooser = newChooser(path);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle("Choose destination");
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      final File dir = chooser.getSelectedFile();

      if (dir == null) {
        return null;
      }

      // A blank absolute path is treated the same as no selection.
      if (dir.getAbsolutePath().trim().length() == 0) {
        return null;
      }

      return dir;
    }
    return null;
  }

  /**
   * Returns null when the dialog is cancelled or closed.
   */
  public static File chooserFile(final Dialog parent, final String path) {
    final JFileChooser chooser = newChooser(path);
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      return chooser.getSelectedFile();
    }
    return null;
  }

  /**
   * Elements are added in the collection's iteration order; a null collection throws a
   * NullPointerException.
   */
  public static <T> DefaultListModel<T> listModelOf(final Collection<T> list) {
    final DefaultListModel<T> listModel = new DefaultListModel<>();
    for (final T item : list) {
      listModel.addElement(item);
    }
    return listModel;
  }

  public static <T> DefaultListModel<T> listModelOf(final T... array) {
    final DefaultListModel<T> listModel = new DefaultListModel<>();
    for (final T item : array) {
      listModel.addElement(item);
    }
    return listModel;
  }

  // habilitar / deshabilitar
  public static void enable(final Component container, final boolean enable) {
    // Recurses through the whole component tree; every component reached must be a Container,
    // which holds for all Swing JComponents.
    container.setEnabled(enable);
    final Component[] components = ((Container) container).getComponents();
    for (final Component component : components) {
      enable(component, enable);
    }
  }

  // llenar combobox
  public static <V> void fill(final Collection<V> from, final DefaultComboBoxModel to) {
    // Appends without clearing the target, so calling twice duplicates the entries; the same holds
    // for the other fill overloads.
    for (final V v : from) {
      to.addElement(v);
    }
  }

  // llenar lista js
  public static <V> void fill(final Collection<V> from, final DefaultListModel to) {
    for (final V v : from) {
      to.addElement(v);
    }
  }

  // obtener datos combobox
  public static <V> void fill(final DefaultComboBoxModel<V> from, final List<V> to) {
    // Copies by index from 0 to getSize() - 1, preserving the model's order.
    for (int i = 0; i < from.getSize(); i++) {
      final V v = from.getElementAt(i);
      to.add(v);
    }
  }

  // obtener datos lista js
  public static <V> void fill(final DefaultListModel<V> from, final List<V> to) {
    for (int i = 0; i < from.getSize(); i++) {
      final V v = from.getElementAt(i);
      to.add(v);
    }
  }

  /**
   * The list is presized to the model's size, and the unchecked element type V is the caller's
   * promise about what the model holds.
   */
  public static <V> List<V> asList(final DefaultComboBoxModel dlm) {
    final List<V> list = new ArrayList<>(dlm.getSize());
    fill(dlm, list);
    return list;
  }

  public static <V> List<V> asList(final DefaultListModel dlm) {
    final List<V> list = new ArrayList<>(dlm.getSize());
    fill(dlm, list);
    return list;
  }

  /**
   * Every child is cast to T, so all components of the container must be instances of clazz; the
   * array length always equals the child count.
   */
  public static <T> T[] getComponents(final Container container, final Class<T> clazz) {
    final Component[] components = container.getComponents();
    final T[] result = (T[]) Array.newInstance(clazz, components.length);
    for (int i = 0; i < components.length; i++) {
      result[i] = (T) components[i];
    }
    return result;
  }

  public static JDialog createTextDialog(final String titulo, final String texto) {
    return createTextDialog(titulo, texto, false);
  }

  /**
   * Builds but does not show the dialog, so the caller must call setVisible; it has no owner and
   * is modeless.
   */
  public static JDialog createTextDialog(final String titulo, final String texto, final boolean selectAll) {
    final JTextArea area = new JTextArea();
    area.setTabSize(2);
    area.setText(texto);
    // Putting the caret at 0 keeps the scroll pane at the top of long text.
    area.setCaretPosition(0);
    if (selectAll) {
      area.selectAll();
    }

    final JScrollPane jsp = new JScrollPane();
    jsp.setViewportView(area);

    final JPanel panel = new JPanel(new CardLayout());
    panel.add(jsp);

    final JDialog dialog = new JDialog();
    dialog.setSize(600, 500);
    dialog.setContentPane(panel);
    dialog.setTitle(titulo);

    return dialog;
  }

  public static void setTextHtml(final JLabel lbl, final String text) {
    lbl.setText(Util.concat("<html>", text, "</html>"));
  }

  /**
   * When the exception has no message, its class name is shown instead so the dialog is never
   * empty.
   */
  public static void mostrar_error(Component v, Exception e) {
    String msg = e.getMessage();

    if (Util.isEmpty(msg)) {
      JOptionPane.showMessageDialog(v, e.getClass().getCanonicalName(), "Error", JOptionPane.ERROR_MESSAGE);
    } else {
      JOptionPane.showMessageDialog(v, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    // showMessageDialog is modal, so the exception is logged only after the user dismisses the
    // dialog.
    Log.e(e);
  }

  public static void mostrar_mensaje(Component v, String msg) {
    JOptionPane.showMessageDialog(v, msg);
  }

  /**
   * The DefaultEditorKit actions act on whichever text component has focus, so one menu instance
   * can serve several fields.
   */
  public static JPopupMenu popupRightClick() {
    final JPopupMenu menu = new JPopupMenu();

    DefaultEditorKit.CutAction cut = new DefaultEditorKit.CutAction();
    cut.putValue(Action.NAME, "Cut");
    cut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control X"));
    menu.add(cut);

    DefaultEditorKit.CopyAction copy = new DefaultEditorKit.CopyAction();
    copy.putValue(Action.NAME, "Copy");
    copy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
    menu.add(copy);

    DefaultEditorKit.PasteAction paste = new DefaultEditorKit.PasteAction();
    paste.putValue(Action.NAME, "Paste");
    paste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control V"));
    menu.add(paste);

    Action selectAll = new SelectAll();
    menu.add(selectAll);

    return menu;
  }

  /**
   * Select-all action that, as a TextAction, targets the focused or most recently focused text
   * component.
   */
  public static class SelectAll extends TextAction {

    public SelectAll() {
      super("Select All");
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control A"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      JTextComponent component = getFocusedComponent();
      component.selectAll();
      // Focus is requested back because choosing a popup item can leave the text component without
      // focus.
      component.requestFocusInWindow();
    }
  }

  /**
   * All given components share a single popup menu instance.
   */
  public static void rightClick(final JTextComponent... texts) {
    JPopupMenu menu = popupRightClick();
    for (JTextComponent text : texts) {
      text.setComponentPopupMenu(menu);
    }
  }

  public static void copy(final AbstractTableModel tableModel) {
    copy(tableModel, false);
  }

  /**
   * The system clipboard receives the tab-separated text, and the same selection object is its
   * ownership listener.
   */
  public static void copy(final AbstractTableModel tableModel, final boolean header) {
    String str = toString(tableModel, header);

    final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    final StringSelection ss = new StringSelection(str);
    cb.setContents(ss, ss);
  }

  /**
   * Produces tab-separated cells and newline-separated rows with no trailing newline; for example
   * a header of A and B over rows 1,2 and 3,4 gives "A\tB\n1\t2\n3\t4", and null cell values
   * appear as "null".
   */
  public static String toString(final AbstractTableModel tableModel, final boolean header) {
    StringBuilder sb = new StringBuilder();

    if (header) {
      for (int col = 0; col < tableModel.getColumnCount(); col++) {
        if (col > 0) {
          sb.append("\t");
        }
        sb.append(tableModel.getColumnName(col));
      }
      sb.append("\n");
    }

    for (int row = 0; row < tableModel.getRowCount(); row++) {
      if (row > 0) {
        sb.append("\n");
      }

      for (int col = 0; col < tableModel.getColumnCount(); col++) {
        if (col > 0) {
          sb.append("\t");
        }
        sb.append(tableModel.getValueAt(row, col));
      }
    }

    return sb.toString();
  }

  /**
   * A ParseException from invalid text is swallowed, so that spinner keeps its last valid value
   * and the loop continues with the next one.
   */
  public static void commitEdit(final JSpinner... spinners) {
    for (JSpinner spinner : spinners) {
      try {
        spinner.commitEdit();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Brings a possibly minimized frame to the front of other windows.
   */
  public static void frameFocus(final JFrame frame) {
    frame.setVisible(true);

    int state = frame.getExtendedState();
    // Only the ICONIFIED bit is cleared, so a maximized state is kept.
    state &= ~Frame.ICONIFIED;
    frame.setExtendedState(state);
    // Always-on-top is set briefly to force the frame above other applications' windows, then
    // cleared so it behaves normally afterwards.
    frame.setAlwaysOnTop(true);
    frame.toFront();
    frame.requestFocus();
    frame.setAlwaysOnTop(false);
  }

  /**
   * Static, unsynchronized map shared by the whole application; entries are never removed.
   */
  private static HashMap cache = new HashMap<>();

  public static void saveInstance(final Object key, final Object instance) {
    cache.put(key, instance);
  }

  /**
   * The unchecked cast means a wrong V surfaces as a ClassCastException at the caller's
   * assignment; an absent key returns null.
   */
  public static <V> V getInstance(final Object key) {
    return (V) cache.get(key);
  }

}
