/*
 * Builds the main window that lists barcode templates, runs a file watcher and a network listener
 * for them, and reports their activity in a read-only log area. updateList loads every template,
 * reverses the order and passes the list to setList, which rebuilds one TemplatePanel per template
 * and registers each template with the watcher. start hands the watcher's current paths to the
 * port listener and then starts the watcher; stop shuts both down and swaps which of the Start and
 * Stop buttons is enabled. Both background callbacks check keyGen.puedeProbar() before they
 * process a file or a network request, and they send failures to displayError.
 */
package text2barcode.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import juno.io.IOUtils;
import juno.text.Formats;
import juno.util.Util;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.App;
import text2barcode.config.Conf;
import text2barcode.lib.Img;
import text2barcode.lib.KeyGen;
import text2barcode.lib.Lang;
import text2barcode.lib.Log;
import text2barcode.lib.SwingUtil;
import text2barcode.lib.Sys;
import text2barcode.lib.thread.ListenPort;
import text2barcode.lib.thread.WatchFiles;
import text2barcode.model.T2bTemplate;

public class MainFrame extends JFrame {

    /**
     * Creates new form MainFrame
     */
    public MainFrame() {
        // Component setup has to come first, because every later step in the constructor uses
        // fields that initComponents creates.
        super();
        initComponents();
        
        // Registers this frame with SwingUtil under its own class, so other code can look it up
        // there.
        SwingUtil.saveInstance(MainFrame.class, this);
        
        // Replaces the FlowLayout set in initComponents with a one-column MigLayout, so each
        // template panel gets its own row with 20px between rows.
        MigLayout layout = new MigLayout("wrap 1, gap 20px");
        listPanel.setLayout(layout);
        // A scroll step of 14 pixels per wheel notch or arrow click, on both axes.
        listScroll.getVerticalScrollBar().setUnitIncrement(14);
        listScroll.getHorizontalScrollBar().setUnitIncrement(14);
        
        // The progress bar is created indeterminate but starts hidden; mostrarProgrDialog shows it
        // only while the list is loading.
        ocultarProgrDialog();
        
        lLogo.setIcon(Img.LOGO_192.icon());
        
        // Only the literal text "Text2 Barcode" in the bundle title is replaced by Conf.APP_TITLE;
        // any other title text stays as it is.
        setTitle(getTitle().replace("Text2 Barcode", Conf.APP_TITLE));
    }
    
        
    /**
     * Replaces the whole list. The watcher's path set is cleared first, so a template that is no
     * longer in the list stops being watched, and the new list then registers its own templates.
     * An empty list leaves the panel blank and nothing watched.
     */
    public void setList(List<T2bTemplate> list) {
        watchFiles.clearPaths();
        
        listPanel.removeAll();
        for(T2bTemplate model: list) {
            TemplatePanel templatePanel = new TemplatePanel();
            templatePanel.setModel(model);
            // Each panel gets MigLayout constraints of 1000px width and 25px height within its
            // row.
            listPanel.add(templatePanel, "width 1000px, height 25px");
            watchFiles.addPath(model);
        }
        // updateUI makes the panel refresh after its children were removed and added.
        listPanel.updateUI();
    }
    
    /**
     * Builds the window: a header with the logo beside the log area, a white centre with the
     * scrolling template list between two 120px side panels (the right one holds the Add button),
     * and a bottom bar with the progress bar and the Stop and Start buttons. It also builds the
     * File, Tools and Help menus.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        containerPanel = new JPanel();
        headerPanel = new JPanel();
        lLogo = new JLabel();
        jScrollPane2 = new JScrollPane();
        txtLog = new JTextArea();
        centerPanel = new JPanel();
        listScroll = new JScrollPane();
        listPanel = new JPanel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        btnAdd = new JButton();
        buttonPanel = new JPanel();
        progressBar = new JProgressBar();
        btnStart = new JButton();
        btnStop = new JButton();
        jMenuBar1 = new JMenuBar();
        menuFile = new JMenu();
        menuItemSettingsExport = new JMenuItem();
        menuSettingsImport = new JMenu();
        menuItemSettingsImport = new JMenuItem();
        menuItemSettingsImportWeb = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        menuItemExit = new JMenuItem();
        menuTools = new JMenu();
        menuCmdTool = new JMenuItem();
        menuHelp = new JMenu();
        menuItemTutorial = new JMenuItem();
        menuItemAbout = new JMenuItem();

        // Closing the window ends the JVM, after formWindowClosing has run from the window
        // listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("MainFrame.title")); // NOI18N
        // Calls the overridden getIconImage, so the icon comes from Img.ICON_64 and not from a
        // default.
        setIconImage(getIconImage());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowIconified(java.awt.event.WindowEvent evt) {
                formWindowIconified(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // The content pane uses a CardLayout holding a single card, mainPanel, added under the
        // name "card2".
        getContentPane().setLayout(new java.awt.CardLayout());

        mainPanel.setLayout(new java.awt.BorderLayout());

        containerPanel.setLayout(new java.awt.BorderLayout());

        lLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/logo_192.png"))); // NOI18N

        txtLog.setEditable(false);
        txtLog.setColumns(20);
        txtLog.setRows(5);
        jScrollPane2.setViewportView(txtLog);

        javax.swing.GroupLayout headerPanelLayout = new javax.swing.GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, headerPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(lLogo)
                .addGap(30, 30, 30)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 582, Short.MAX_VALUE)
                .addGap(16, 16, 16))
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(lLogo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2))
                .addGap(10, 10, 10))
        );

        containerPanel.add(headerPanel, java.awt.BorderLayout.PAGE_START);

        centerPanel.setBackground(new java.awt.Color(255, 255, 255));
        centerPanel.setLayout(new java.awt.BorderLayout());

        listPanel.setBackground(java.awt.Color.white);
        listPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 18, 18));
        listScroll.setViewportView(listPanel);

        centerPanel.add(listScroll, java.awt.BorderLayout.CENTER);

        jPanel1.setOpaque(false);
        jPanel1.setPreferredSize(new java.awt.Dimension(120, 430));
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 120, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 429, Short.MAX_VALUE)
        );

        centerPanel.add(jPanel1, java.awt.BorderLayout.LINE_START);

        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new java.awt.Dimension(120, 430));

        btnAdd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/add_16.png"))); // NOI18N
        btnAdd.setText(bundle.getString("MainFrame.btnAdd.text")); // NOI18N
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(btnAdd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(btnAdd)
                .addContainerGap(387, Short.MAX_VALUE))
        );

        centerPanel.add(jPanel2, java.awt.BorderLayout.LINE_END);

        containerPanel.add(centerPanel, java.awt.BorderLayout.CENTER);

        mainPanel.add(containerPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        progressBar.setIndeterminate(true);

        btnStart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/play_16.png"))); // NOI18N
        btnStart.setText(bundle.getString("MainFrame.btnStart.text")); // NOI18N
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        btnStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/stop_16.png"))); // NOI18N
        btnStop.setText(bundle.getString("MainFrame.btnStop.text")); // NOI18N
        btnStop.setToolTipText(bundle.getString("MainFrame.btnStop.toolTipText")); // NOI18N
        // Stop starts out disabled, so before the first start() the only action offered is Start.
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 369, Short.MAX_VALUE)
                .addComponent(btnStop)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnStart)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(btnStop)
                    .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnStart))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        mainPanel.add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(mainPanel, "card2");

        // A black menu bar with white text.
        jMenuBar1.setBackground(new java.awt.Color(0, 0, 0));
        jMenuBar1.setForeground(java.awt.Color.white);

        menuFile.setText(bundle.getString("MainFrame.menuFile.text")); // NOI18N

        menuItemSettingsExport.setText(bundle.getString("MainFrame.menuItemSettingsExport.text")); // NOI18N
        menuItemSettingsExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsExportActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSettingsExport);

        menuSettingsImport.setText(bundle.getString("MainFrame.menuSettingsImport.text")); // NOI18N

        menuItemSettingsImport.setText(bundle.getString("MainFrame.menuItemSettingsImport.text")); // NOI18N
        menuItemSettingsImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImport);

        menuItemSettingsImportWeb.setText(bundle.getString("MainFrame.menuItemSettingsImportWeb.text")); // NOI18N
        menuItemSettingsImportWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportWebActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImportWeb);

        menuFile.add(menuSettingsImport);
        menuFile.add(jSeparator1);

        menuItemExit.setText(bundle.getString("MainFrame.menuItemExit.text")); // NOI18N
        menuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });
        menuFile.add(menuItemExit);

        jMenuBar1.add(menuFile);

        menuTools.setText(bundle.getString("MainFrame.menuTools.text")); // NOI18N

        menuCmdTool.setText(bundle.getString("MainFrame.menuCmdTool.text")); // NOI18N
        menuCmdTool.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuCmdToolActionPerformed(evt);
            }
        });
        menuTools.add(menuCmdTool);

        jMenuBar1.add(menuTools);

        menuHelp.setText(bundle.getString("MainFrame.menuHelp.text")); // NOI18N

        menuItemTutorial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/mundo_16.png"))); // NOI18N
        menuItemTutorial.setText(bundle.getString("MainFrame.menuItemTutorial.text")); // NOI18N
        menuItemTutorial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemTutorialActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemTutorial);

        menuItemAbout.setText(bundle.getString("MainFrame.menuItemAbout.text")); // NOI18N
        menuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAboutActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemAbout);

        jMenuBar1.add(menuHelp);

        setJMenuBar(jMenuBar1);

        setSize(new java.awt.Dimension(840, 639));
        setLocationRelativeTo(null);
    }
    
    /**
     * The frame's icon comes from Img instead of a stored field, so setIconImage(getIconImage())
     * in initComponents and any later caller get the same 64px image.
     */
    @Override
    public Image getIconImage() {
        return Img.ICON_64.image();
    }
    
    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    }

    /**
     * The tools dialog gets this frame as its owner and is positioned relative to the root pane.
     */
    private void menuCmdToolActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuCmdToolActionPerformed
        new ToolsDialog(this).showDialog(rootPane);
    }

    /**
     * Exits the JVM directly, so the window listener does not run and no tray message appears.
     */
    private void menuItemExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemExitActionPerformed
        System.exit(0);
    }

    /**
     * Disables Start before it does anything else. The listener receives watchFiles.paths() as it
     * stands at this moment, which is the set filled by the last setList call. The tray menu's
     * start/stop item is then relabelled "Stop".
     */
    public void start() {
        Log.d("MainFrame.start()");
        btnStart.setEnabled(false);
        log(Lang.get("the_watch_service_was_started") + "\n");
        // The port listener starts before the watcher, so both are running by the time Stop is
        // enabled.
        listenPorts.start(watchFiles.paths());
        watchFiles.start();
        btnStop.setEnabled(true);
        App.getApp().setState("startStopItem.text", "Stop");
    }

    /**
     * Mirrors start: buttons and the tray label change first, and then both services are stopped.
     */
    public void stop() {
        Log.d("MainFrame.stop()");
        btnStop.setEnabled(false);
        log(Lang.get("the_watch_service_was_stopped") + "\n");
        btnStart.setEnabled(true);
        App.getApp().setState("startStopItem.text", "Start");
        listenPorts.stop();
        watchFiles.stop();
    }
    
    /**
     * Reports only the watcher's state; the port listener is not consulted.
     */
    public boolean isRun() {
        return watchFiles.isRun();
    }
    
    /**
     * showConfirmDialog returns YES_OPTION, which has the same value (0) as OK_OPTION, so choosing
     * Yes stops the services. No, Cancel and closing the dialog leave them running.
     */
    private void stopAsk() {
        int op = JOptionPane.showConfirmDialog(this, Lang.get("desea_detener_servicios_corte"));
        if(op == JOptionPane.OK_OPTION) {
            stop();
        }
    }
    
    /**
     * Same test as stopAsk; only a Yes answer calls start().
     */
    private void startAsk() {
        int op = JOptionPane.showConfirmDialog(this, Lang.get("desea_iniciar_servicios_corte"));
        if(op == JOptionPane.OK_OPTION) {
            start();
        }
    }
    
    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStartActionPerformed
        start();
    }//GEN-LAST:event_btnStartActionPerformed

    private void btnStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStopActionPerformed
        stop();
    }//GEN-LAST:event_btnStopActionPerformed

    /**
     * The list is reloaded only when the dialog returns a positive value. Any other result leaves
     * the current panels unchanged.
     */
    private void btnAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddActionPerformed
        TemplateDialog dialog = new TemplateDialog(this);
        if(dialog.showDialog(rootPane) > 0) {
            updateList();
        }
    }//GEN-LAST:event_btnAddActionPerformed

    private void menuItemAboutActionPerformed(ActionEvent evt) {
        openAcercaDe();
    }

    private void menuItemTutorialActionPerformed(ActionEvent evt) {
        // Opens a separate tutorial page on macOS and a general one on other systems.
        if(SystemUtils.IS_OS_MAC) {
            Sys.openUrl("https://tutorials.example/text2barcode/tutorial/mac/");
        } else {
            Sys.openUrl("https://tutorials.example/text2barcode/tutorial/");
        }
    }

    private void menuItemSettingsExportActionPerformed(ActionEvent evt) {
        ExportPlantillaDialog dialog = new ExportPlantillaDialog(this, true);
        dialog.showDialog(this);
    }

    /**
     * The list is reloaded only when the import dialog reports success. The web import below
     * follows the same rule.
     */
    private void menuItemSettingsImportActionPerformed(ActionEvent evt) {
        ImportPlantillaDialog dialog = new ImportPlantillaDialog(this, true);
        if(dialog.showDialog(this)) {
            updateList();
        }
    }

    private void menuItemSettingsImportWebActionPerformed(ActionEvent evt) {
        ImportPlantillaWebDialog dialog = new ImportPlantillaWebDialog(this, true);
        if(dialog.showDialog(this)) {
            updateList();
        }
    }

    /**
     * On Windows, minimising disposes the frame. The tray notice is shown on every system.
     */
    private void formWindowIconified(java.awt.event.WindowEvent evt) {
        if(SystemUtils.IS_OS_WINDOWS) {
            dispose();
        }
        App.getApp().displayMessage(Conf.APP_TITLE, Lang.get("formWindowsClosing"));
    }

    /**
     * The notice is shown only on Windows. It appears before EXIT_ON_CLOSE ends the process.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        if(SystemUtils.IS_OS_WINDOWS) {
            App.getApp().displayMessage(Conf.APP_TITLE, Lang.get("formWindowsClosing"));
        }
    }
    
    /**
     * Shows a wait cursor and the progress bar. ocultarProgrDialog reverses both.
     */
    void mostrarProgrDialog() {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        progressBar.setVisible(true);
    }
   
    void ocultarProgrDialog() {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        progressBar.setVisible(false);
    }
    
    /**
     * Loads every stored template and shows it newest-first by reversing the DAO order: [A, B, C]
     * appears as C, B, A. DAO errors propagate to the caller.
     */
    public void updateListOrFaild() throws Exception {
        List<T2bTemplate> objects = T2bTemplate.dao.all();
        Collections.reverse (objects);
        setList(objects);
    }
    
    /**
     * The progress bar is hidden on every path through the finally block. A failed load shows an
     * error dialog and leaves the previous panels in place, because setList is only reached after
     * all() succeeds.
     */
    public void updateList() {
        try {
            mostrarProgrDialog();
            updateListOrFaild();
        } catch (Exception e) {
            ocultarProgrDialog();
            SwingUtil.mostrar_error(this, e);
        } finally {
            ocultarProgrDialog();
        }
    }
    
    /**
     * Appends a timestamped entry and moves the caret to the end of the text, so the log view
     * follows the newest line.
     */
    public void log(final String format) {
        String str = logFormat(format);
        txtLog.append(str);
        txtLog.setCaretPosition(txtLog.getText().length());
    }
    
    /**
     * A blank argument is returned unchanged with no timestamp. Otherwise "started\n" becomes
     * "<datetime> -> started\n\n", because a newline is always added; callers that already end
     * with "\n" get an empty line after the entry.
     */
    String logFormat(String format) {
        if (Util.isBlank(format)) {
            return format;
        }
        return Formats.datetime(new Date()) + " -> " + format + "\n";
    }
        
    public void openAcercaDe() {
        Log.d("MainFrame.openAcercaDe()");
        AcercaDeDialog.mostrarAcercaDe();
    }

    /**
     * Stops the services at once. Opening the about dialog is deferred with invokeLater to the
     * event dispatch thread, so it happens after stop() returns.
     */
    public void noPuedeProbar() {
        Log.d("MainFrame.noPuedeProbar()");
        EventQueue.invokeLater(() -> {
            openAcercaDe();
        });
        stop();
    }

    // Variables declaration - do not modify  
    private final WatchFilesCallback watchFiles = new WatchFilesCallback();
    /**
     * Both callback instances are created with the frame. Their inner classes use the frame's log,
     * displayError, noPuedeProbar and keyGen.
     */
    private final ListenPortCallback listenPorts = new ListenPortCallback();

    private JButton btnAdd;
    private JButton btnStart;
    private JButton btnStop;
    private JPanel buttonPanel;
    private JPanel centerPanel;
    private JPanel containerPanel;
    private JPanel headerPanel;
    private JMenuBar jMenuBar1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane2;
    private JPopupMenu.Separator jSeparator1;
    private JLabel lLogo;
    private JPanel listPanel;
    private JScrollPane listScroll;
    private JPanel mainPanel;
    private JMenuItem menuCmdTool;
    private JMenu menuFile;
    private JMenu menuHelp;
    private JMenuItem menuItemAbout;
    private JMenuItem menuItemExit;
    private JMenuItem menuItemSettingsExport;
    private JMenuItem menuItemSettingsImport;
    private JMenuItem menuItemSettingsImportWeb;
    private JMenuItem menuItemTutorial;
    private JMenu menuSettingsImport;
    private JMenu menuTools;
    public JProgressBar progressBar;
    private JTextArea txtLog;
    // End of variables declaration//GEN-END:variables

    private class WatchFilesCallback extends WatchFiles {

        /**
         * Watcher whose hooks send failures, messages and per-file checks back to this frame.
         */
        public WatchFilesCallback() {
            super();
        }

        /**
         * A watcher failure is shown to the user, who is then asked whether to stop the services.
         */
        @Override
        public void faild(Exception e) {
            displayError(e, true);
        }

        /**
         * Each detected file is passed to the base processing only while keyGen.puedeProbar() is
         * true. Otherwise noPuedeProbar stops both services and opens the about dialog.
         */
        @Override
        public void watchFile(File archivo, String ext, T2bTemplate template) throws Exception {
            if(keyGen.puedeProbar()) {
                super.watchFile(archivo, ext, template);
            } else {
                noPuedeProbar();
            }
        }

        /**
         * Watcher messages go through log, so they get the same timestamp format as other entries.
         */
        @Override
        public void message(String message) {
            log(message);
        }
    }
    
    /**
     * Port listener that forwards each received request to the templates marked for LAN sharing.
     */
    private class ListenPortCallback extends ListenPort {

        public ListenPortCallback() {
            super();
        }

        /**
         * Listener failures are reported with stop set to false, so the user is not asked to stop
         * the services.
         */
        @Override
        public void onFaild(Exception e) {
            MainFrame.this.displayError(e, false);
        }

        /**
         * Fails the request with an exception when keyGen.puedeProbar() is false. Otherwise it
         * reads the client's whole input into memory once. Each isLanShare template then gets a
         * new ByteArrayInputStream over the same bytes, because a stream can be read only once:
         * with three services of which two share, the same data is printed twice.
         */
        @Override
        public void onResponse(ServerTask server, ClientTask client) throws Exception {
            if(!keyGen.puedeProbar()) {
                throw new Exception(Lang.get("lbl_your_license_is_a_trial_license"));
            }
                
            byte[] data = IOUtils.toByteArray(client.in);
            for (T2bTemplate service : server.services) {
                if(!service.isLanShare) {
                    continue;
                }
                service.print_text(new ByteArrayInputStream(data));
            }
        }
    }
    
    /**
     * Goes through the overriding watchFile, so the keyGen check also applies to files passed in
     * from outside.
     */
    public void watchFile(File file, String ext, T2bTemplate template) throws Exception {
        watchFiles.watchFile(file, ext, template);
    }

    /**
     * Reports an error in three places: the log area, a tray ERROR message and a modal error
     * dialog. Only after the dialog does it ask about stopping, and only when stop is true.
     */
    public void displayError(Exception e, boolean stop) {
        log("Error: " + e.getMessage() + "\n");
        App.getApp().displayMessage("Log", 
            e.getMessage(), 
            TrayIcon.MessageType.ERROR
        );
        SwingUtil.mostrar_error(this, e);
        if (stop) stopAsk();
    }
    
    /**
     * Builds and shows the frame on the event dispatch thread, where Swing components must be
     * created.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(() -> {
            new MainFrame().setVisible(true);
        });
    }

	/**
	 * Filled in by KeyGen.get() while the frame is constructed. Both callbacks read it each time a
	 * file or request arrives.
	 */
	protected KeyGen keyGen= KeyGen.get();
}
