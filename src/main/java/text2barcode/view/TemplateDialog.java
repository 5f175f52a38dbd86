/*
 * The form of one T2bTemplate: the folder watched and the files taken from it, the printer they go
 * to and how their content is changed on the way. A new dialog holds a new T2bTemplate, so every
 * field starts from the model's own default; edit puts an existing template in its place. Save
 * writes the form into that same object (the watcher holds it) and stores it with T2bTemplate.dao.
 * showDialog answers 1 when saved, 0 when deleted and -1 when cancelled.
 */
package text2barcode.view;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

import juno.util.Convert;

import net.miginfocom.swing.MigLayout;

import pdflabelcut.model.PdfTemplate;

import text2barcode.lib.SwingUtil;
import text2barcode.lib.printer.MDriverPrinter;
import text2barcode.model.T2bReplacement;
import text2barcode.model.T2bTemplate;
import text2barcode.swing.ErrorProvider;

/**
 * The constructor passes true for modal, so showDialog blocks until Save, Delete, Cancel or the
 * window's close button disposes the dialog, and only then reads result.
 */
public class TemplateDialog extends javax.swing.JDialog {

    /** The template the form is read from and written into: a new one, or the one being edited. */
    private T2bTemplate model = new T2bTemplate();
    /**
     * Stays -1 unless save or delete completes, so Cancel, the close button or a failed save all
     * report -1.
     */
    private int result = -1;
    /**
     * save clears it first, so the mark from an earlier refused name goes away once a name is
     * given.
     */
    final ErrorProvider errorProvider = new ErrorProvider();

    public TemplateDialog(Frame parent) {
        super(parent, true);
        initComponents();
        // Picking a cutting template names this template "name : uuid" (PdfTemplate.toString),
        // which is how cutPdf finds it again.
        for (PdfTemplate pdf : T2bTemplate.pdfTemplateList()) {
            cbName.addItem(pdf);
        }
        // The printers are listed before load runs, so a stored printer name can be selected; the
        // combo is editable, so a name missing from the list still shows as stored.
        MDriverPrinter.fill(cbPrinters);
        // Puts the defaults of the fresh T2bTemplate into the form, so a new template saved
        // unchanged keeps the model's own values.
        load(model);
    }

    private void initComponents() {
        // Only the hardware acceleration label is read from this bundle; every other text here is
        // literal.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        cbName = new JComboBox();
        txtPath = new JTextField();
        txtExt = new JTextField();
        chckLookFileName = new JCheckBox("File name contains:");
        txtLookFileName = new JTextField();
        chckUnzip = new JCheckBox("Unzip .zip files");
        chckRemoveZip = new JCheckBox("Remove what is left of the zip");
        rbTrash = new JRadioButton("Move to trash");
        rbChangeExt = new JRadioButton("Change extension to:");
        txtPostExt = new JTextField();
        chckLanShare = new JCheckBox("Share on the LAN, port:");
        // The bounds 0..65535 are the TCP port range, and the "#" pattern shows the number without
        // grouping, e.g. 9100 rather than 9,100.
        spPort = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
        spPort.setEditor(new JSpinner.NumberEditor(spPort, "#"));
        rbDriver = new JRadioButton("Printer:");
        cbPrinters = new JComboBox();
        chckHardwareAcceleration = new JCheckBox(bundle.getString("TemplateDialog.chckHardwareAcceleration.text")); // NOI18N
        rbIp = new JRadioButton("IP:");
        txtIp = new JTextField();
        rbFile = new JRadioButton("File or folder:");
        txtPrinterPath = new JTextField();
        chckLabelMode = new JCheckBox("Label mode");
        spDpi = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
        // Width, height and gap use Double models with 0.5 steps, while spDpi uses an Integer
        // model; load and store convert to and from the template's types to match.
        spW = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10000.0, 0.5));
        spH = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 10000.0, 0.5));
        chckGap = new JCheckBox("Gap (mm):");
        spGap = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1000.0, 0.5));
        // The item index is the value kept in ditheringOpt: 0 for black and white, 1 for dithered.
        cbDithering = new JComboBox(new String[]{"Black and white", "Dithered"});
        txtEncoding = new JTextField();
        txtPrefix = new JTextArea(4, 30);
        txtSuffix = new JTextArea(4, 30);
        // Column 0 is the target and column 1 its replacement; store reads the rows in this order.
        rulesModel = new DefaultTableModel(new Object[]{"Target", "Replacement"}, 0);
        tblRules = new JTable(rulesModel);
        btnSave = new JButton("Save");
        btnDelete = new JButton("Delete");
        btnCancel = new JButton("Cancel");
        JButton btnPath = new JButton("...");
        JButton btnPrinterPath = new JButton("...");
        JButton btnAddRule = new JButton("Add");
        JButton btnRemoveRule = new JButton("Remove");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Template");
        // Editable, so a free name can be typed as well as a cutting template picked from the
        // list.
        cbName.setEditable(true);
        cbPrinters.setEditable(true);
        cbPrinters.setMaximumRowCount(25);
        // Each group lets at most one of its radio buttons be selected, which is what lets store
        // derive a single code from whichever one is selected.
        ButtonGroup postGroup = new ButtonGroup();
        postGroup.add(rbTrash);
        postGroup.add(rbChangeExt);
        ButtonGroup printerGroup = new ButtonGroup();
        printerGroup.add(rbDriver);
        printerGroup.add(rbIp);
        printerGroup.add(rbFile);

        JPanel folderPanel = new JPanel(new MigLayout("wrap 3", "[right][grow,fill][]"));
        folderPanel.add(new JLabel("Watched folder:"));
        folderPanel.add(txtPath);
        folderPanel.add(btnPath);
        folderPanel.add(new JLabel("Extensions:"));
        folderPanel.add(txtExt, "wrap");
        folderPanel.add(chckLookFileName);
        folderPanel.add(txtLookFileName, "wrap");
        folderPanel.add(chckUnzip, "skip 1, span 2");
        folderPanel.add(chckRemoveZip, "skip 1, span 2");
        folderPanel.add(new JLabel("After printing:"));
        folderPanel.add(rbTrash, "split 3, growx 0");
        folderPanel.add(rbChangeExt, "growx 0");
        folderPanel.add(txtPostExt, "growx, wrap");
        folderPanel.add(chckLanShare);
        folderPanel.add(spPort, "growx 0, w 90!");

        JPanel printerPanel = new JPanel(new MigLayout("wrap 3", "[right][grow,fill][]"));
        printerPanel.add(rbDriver, "left");
        printerPanel.add(cbPrinters);
        printerPanel.add(chckHardwareAcceleration);
        printerPanel.add(rbIp, "left");
        printerPanel.add(txtIp, "wrap");
        printerPanel.add(rbFile, "left");
        printerPanel.add(txtPrinterPath);
        printerPanel.add(btnPrinterPath);
        printerPanel.add(chckLabelMode, "left, gaptop 12, wrap");
        printerPanel.add(new JLabel("DPI:"));
        printerPanel.add(spDpi, "growx 0, w 90!, wrap");
        printerPanel.add(new JLabel("Width (mm):"));
        printerPanel.add(spW, "growx 0, w 90!, wrap");
        printerPanel.add(new JLabel("Height (mm):"));
        printerPanel.add(spH, "growx 0, w 90!, wrap");
        printerPanel.add(chckGap);
        printerPanel.add(spGap, "growx 0, w 90!, wrap");
        printerPanel.add(new JLabel("Images:"), "gaptop 12");
        printerPanel.add(cbDithering, "growx 0");

        JPanel contentPanel = new JPanel(new MigLayout("wrap 2", "[right][grow,fill]", "[][][][grow][]"));
        contentPanel.add(new JLabel("Encoding:"));
        contentPanel.add(txtEncoding);
        contentPanel.add(new JLabel("Prefix:"), "top");
        contentPanel.add(new JScrollPane(txtPrefix));
        contentPanel.add(new JLabel("Suffix:"), "top");
        contentPanel.add(new JScrollPane(txtSuffix));
        contentPanel.add(new JLabel("Replacements:"), "top");
        contentPanel.add(new JScrollPane(tblRules), "h 90:120, growy");
        contentPanel.add(btnAddRule, "skip 1, split 2, growx 0, left");
        contentPanel.add(btnRemoveRule, "growx 0");

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Folder", folderPanel);
        tabs.addTab("Printer", printerPanel);
        tabs.addTab("Content", contentPanel);

        getContentPane().setLayout(new MigLayout("insets 12, wrap 2", "[right][grow,fill]", "[][grow,fill][]"));
        getContentPane().add(new JLabel("Name:"));
        getContentPane().add(cbName);
        getContentPane().add(tabs, "span 2");
        getContentPane().add(btnDelete, "span 2, split 3, growx 0");
        getContentPane().add(btnCancel, "gapleft push, growx 0");
        getContentPane().add(btnSave, "growx 0");

        btnPath.addActionListener(evt -> btnPathActionPerformed(evt));
        btnPrinterPath.addActionListener(evt -> btnPrinterPathActionPerformed(evt));
        btnAddRule.addActionListener(evt -> rulesModel.addRow(new Object[]{"", ""}));
        btnRemoveRule.addActionListener(evt -> btnRemoveRuleActionPerformed(evt));
        btnSave.addActionListener(evt -> btnSaveActionPerformed(evt));
        btnDelete.addActionListener(evt -> btnDeleteActionPerformed(evt));
        btnCancel.addActionListener(evt -> dispose());
        // Hidden for a new template; only edit shows it, so Delete is offered just for a template
        // that already exists.
        btnDelete.setVisible(false);
        // Enter in any field presses Save.
        getRootPane().setDefaultButton(btnSave);

        setSize(620, 560);
    }

    /** Loads an existing template into the form; Save will then write into this same object. */
    public void edit(T2bTemplate template) {
        model = template;
        load(template);
        btnDelete.setVisible(true);
    }

    public int showDialog(Component component) {
        setLocationRelativeTo(component);
        setVisible(true);
        // Read once setVisible returns, which for this modal dialog is after it has been disposed.
        return result;
    }

    private void load(T2bTemplate t) {
        cbName.setSelectedItem(t.name);
        txtPath.setText(t.path);
        txtExt.setText(t.lookFileExt);
        chckLookFileName.setSelected(t.isLookFileName);
        txtLookFileName.setText(t.lookFileName);
        chckUnzip.setSelected(t.isUnzip);
        chckRemoveZip.setSelected(t.removeResiduesTheZip);
        // 0 selects trash and 1 selects change extension; any other value leaves both unselected,
        // and store then writes 1 because it only tests rbTrash.
        rbTrash.setSelected(t.postProccesingFieAction == 0);
        rbChangeExt.setSelected(t.postProccesingFieAction == 1);
        txtPostExt.setText(t.postChangeExt);
        chckLanShare.setSelected(t.isLanShare);
        spPort.setValue(t.listenPort);
        // 0, 1 and 2 select driver, IP and file; any other value leaves none selected, and store
        // then writes 0.
        rbDriver.setSelected(t.printeropt == 0);
        rbIp.setSelected(t.printeropt == 1);
        rbFile.setSelected(t.printeropt == 2);
        cbPrinters.setSelectedItem(t.printername);
        chckHardwareAcceleration.setSelected(t.isHardwareAcceleration);
        txtIp.setText(t.printerip);
        txtPrinterPath.setText(t.printerpath);
        chckLabelMode.setSelected(t.isLabelMode);
        spDpi.setValue(t.dpi);
        // Widened to double because the spinner's bounds are Double, and stepping a Float value
        // against Double bounds would throw ClassCastException.
        spW.setValue((double) t.w);
        spH.setValue((double) t.h);
        chckGap.setSelected(t.isGap);
        spGap.setValue((double) t.gap);
        // setSelectedIndex throws IllegalArgumentException for an index outside -1..1, so a stored
        // ditheringOpt beyond the two items stops the load.
        cbDithering.setSelectedIndex(t.ditheringOpt);
        txtEncoding.setText(t.encoding);
        txtPrefix.setText(t.prefix);
        txtSuffix.setText(t.suffix);
        // Emptied first, because load runs twice for an edited template (defaults in the
        // constructor, then edit), and the default rules must not stay.
        rulesModel.setRowCount(0);
        for (T2bReplacement r : t.replacements) {
            rulesModel.addRow(new Object[]{r.target, r.replacement});
        }
    }

    private void store(T2bTemplate t) {
        SwingUtil.commitEdit(spPort, spDpi, spW, spH, spGap);
        // Stopping the open cell editor writes the cell still being typed into rulesModel, so the
        // rows read below include it.
        if (tblRules.isEditing()) {
            tblRules.getCellEditor().stopCellEditing();
        }
        t.name = name();
        t.path = txtPath.getText().trim();
        t.lookFileExt = txtExt.getText().trim();
        t.isLookFileName = chckLookFileName.isSelected();
        t.lookFileName = txtLookFileName.getText();
        t.isUnzip = chckUnzip.isSelected();
        t.removeResiduesTheZip = chckRemoveZip.isSelected();
        // Only rbTrash is tested: selected gives 0, anything else gives 1.
        t.postProccesingFieAction = rbTrash.isSelected() ? 0 : 1;
        t.postChangeExt = txtPostExt.getText().trim();
        t.isLanShare = chckLanShare.isSelected();
        t.listenPort = ((Number) spPort.getValue()).intValue();
        // IP is tested first, then file, otherwise driver: with rbFile selected the result is 2,
        // and with no button selected it is 0.
        t.printeropt = rbIp.isSelected() ? 1 : rbFile.isSelected() ? 2 : 0;
        // Read from the editor, like name(), so a printer name typed but not yet committed by the
        // combo is the one stored.
        t.printername = Convert.toString(cbPrinters.getEditor().getItem(), "").trim();
        t.isHardwareAcceleration = chckHardwareAcceleration.isSelected();
        t.printerip = txtIp.getText().trim();
        t.printerpath = txtPrinterPath.getText().trim();
        t.isLabelMode = chckLabelMode.isSelected();
        t.dpi = ((Number) spDpi.getValue()).intValue();
        // The spinner's Double is narrowed to the template's float, e.g. 50.5 mm stays 50.5f.
        t.w = ((Number) spW.getValue()).floatValue();
        t.h = ((Number) spH.getValue()).floatValue();
        t.isGap = chckGap.isSelected();
        t.gap = ((Number) spGap.getValue()).floatValue();
        t.ditheringOpt = cbDithering.getSelectedIndex();
        t.encoding = txtEncoding.getText().trim();
        // Prefix and suffix are not trimmed, unlike the single-line fields, so leading and
        // trailing spaces and line breaks are kept as typed.
        t.prefix = txtPrefix.getText();
        t.suffix = txtSuffix.getText();
        // A new list replaces the old one, so removed rows disappear and the rows keep their table
        // order.
        List<T2bReplacement> rules = new ArrayList<>();
        for (int i = 0; i < rulesModel.getRowCount(); i++) {
            String target = Convert.toString(rulesModel.getValueAt(i, 0), "");
            // An empty target would put the replacement between every character.
            if (!target.isEmpty()) {
                rules.add(new T2bReplacement(target, Convert.toString(rulesModel.getValueAt(i, 1), "")));
            }
        }
        t.replacements = rules;
    }

    /** The editor's text, so a typed name counts even before the combo commits it. */
    private String name() {
        return Convert.toString(cbName.getEditor().getItem(), "").trim();
    }

    /** Refuses an empty name; otherwise writes the form into the template and saves it. */
    boolean save() throws Exception {
        errorProvider.clear();
        // The name is trimmed, so one made only of spaces is refused as empty.
        if (name().isEmpty()) {
            // The mark goes on the combo's editor component, the field the user types into;
            // getEditorComponent returns a Component, hence the cast.
            errorProvider.setError((javax.swing.JComponent) cbName.getEditor().getEditorComponent(), "The template needs a name");
            return false;
        }
        // store writes into model itself, the same object edit received, before it is saved.
        store(model);
        T2bTemplate.dao.save(model);
        // Only reached if dao.save returns; if it throws, result stays -1 and the button handler
        // shows the error with the dialog still open.
        result = 1;
        return true;
    }

    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // save answers false for an empty name, and the dialog then stays open with the error
            // shown.
            if (save()) {
                dispose();
            }
        } catch (Exception e) {
            SwingUtil.mostrar_error(this, e);
        }
    }

    private void btnDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        // The question uses model.name, the stored name, not one typed into the form since it was
        // loaded.
        int resp = JOptionPane.showConfirmDialog(this, "Delete the template \"" + model.name + "\"?", "Delete", JOptionPane.YES_NO_OPTION);
        if (resp != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            T2bTemplate.dao.delete(model);
            // Set only after the delete succeeded; on an exception the error is shown and the
            // dialog stays open with result unchanged.
            result = 0;
            dispose();
        } catch (Exception e) {
            SwingUtil.mostrar_error(this, e);
        }
    }

    private void btnPathActionPerformed(java.awt.event.ActionEvent evt) {
        // The chooser starts from the current text; a null (cancelled) answer leaves the field as
        // it was.
        java.io.File dir = SwingUtil.chooserDirectory(this, txtPath.getText());
        if (dir != null) {
            txtPath.setText(dir.getPath());
        }
    }

    private void btnPrinterPathActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = SwingUtil.newChooser(txtPrinterPath.getText());
        // A printer target may be a single file or a folder, so both can be chosen.
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            txtPrinterPath.setText(chooser.getSelectedFile().getPath());
            // Choosing a path also selects the file option, so store writes printeropt 2 and the
            // chosen path is used.
            rbFile.setSelected(true);
        }
    }

    private void btnRemoveRuleActionPerformed(java.awt.event.ActionEvent evt) {
        if (tblRules.isEditing()) {
            // The open editor is cancelled first so it does not write its value into a row that is
            // removed or shifted below.
            tblRules.getCellEditor().cancelCellEditing();
        }
        int row = tblRules.getSelectedRow();
        // With no row selected, getSelectedRow gives -1 and nothing is removed.
        if (row != -1) {
            rulesModel.removeRow(row);
        }
    }

    // Variables declaration
    private JButton btnCancel;
    private JButton btnDelete;
    private JButton btnSave;
    JComboBox cbName;
    private JComboBox cbDithering;
    JComboBox cbPrinters;
    private JCheckBox chckGap;
    private JCheckBox chckHardwareAcceleration;
    private JCheckBox chckLabelMode;
    private JCheckBox chckLanShare;
    private JCheckBox chckLookFileName;
    private JCheckBox chckRemoveZip;
    private JCheckBox chckUnzip;
    private JRadioButton rbChangeExt;
    private JRadioButton rbDriver;
    private JRadioButton rbFile;
    JRadioButton rbIp;
    private JRadioButton rbTrash;
    private DefaultTableModel rulesModel;
    private JSpinner spDpi;
    private JSpinner spGap;
    private JSpinner spH;
    private JSpinner spPort;
    private JSpinner spW;
    private JTable tblRules;
    private JTextField txtEncoding;
    JTextField txtExt;
    JTextField txtIp;
    JTextField txtPath;
    private JTextField txtLookFileName;
    private JTextField txtPostExt;
    private JTextArea txtPrefix;
    private JTextField txtPrinterPath;
    private JTextArea txtSuffix;
    // End of variables declaration
}
