/*
 * The About dialog: the program's name, version and title, the licence state (active with its code
 * and e-mail, or the licence error and the trial's last day) and the disguised MAC address. It
 * sends an activation (code, e-mail, promotions) or a deactivation to the licence server through
 * Route and stores a 200 answer in Regedit; the key itself is only ever checked by KeyGen.
 */
package text2barcode.view;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.Date;

import juno.util.Util;

import net.miginfocom.swing.MigLayout;

import org.json.JSONException;
import org.json.JSONObject;

import restlight.ResponseBody;

import text2barcode.App;
import text2barcode.apirest.Route;
import text2barcode.config.Conf;
import text2barcode.lib.KeyGen;
import text2barcode.lib.Lang;
import text2barcode.lib.Log;
import text2barcode.lib.SwingUtil;
import text2barcode.lib.Utils;
import text2barcode.model.Prueba;
import text2barcode.model.Regedit;
import text2barcode.swing.ErrorProvider;

public class AcercaDeDialog extends javax.swing.JDialog {

    private final ErrorProvider errorProvider = new ErrorProvider();

    public AcercaDeDialog(Frame parent) {
        super(parent, true);
        initComponents();
        mostrarEstado();
    }

    /**
     * Shows the dialog modal over the MainFrame, when there is one, and returns once it is closed.
     */
    public static void mostrarAcercaDe() {
        MainFrame main = SwingUtil.getInstance(MainFrame.class);
        AcercaDeDialog dialog = new AcercaDeDialog(main);
        dialog.setLocationRelativeTo(main);
        dialog.setVisible(true);
    }

    private void initComponents() {

        lblApp = new javax.swing.JLabel();
        lblTitle = new javax.swing.JLabel();
        lblLicense = new javax.swing.JLabel();
        lblTrial = new javax.swing.JLabel();
        lblMac = new javax.swing.JLabel();
        txtCode = new javax.swing.JTextField();
        txtEmail = new javax.swing.JTextField();
        chckPromotions = new javax.swing.JCheckBox();
        btnActivate = new javax.swing.JButton();
        btnDeactivate = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About");
        getContentPane().setLayout(new MigLayout("wrap 2", "[][grow,fill,320]", ""));

        lblApp.setFont(lblApp.getFont().deriveFont(Font.BOLD, 16f));
        lblApp.setText(App.getApp().toString());
        getContentPane().add(lblApp, "span 2");

        lblTitle.setText(Conf.APP_TITLE);
        getContentPane().add(lblTitle, "span 2, gapbottom 10");

        getContentPane().add(new javax.swing.JLabel("Licence:"));
        getContentPane().add(lblLicense);
        getContentPane().add(lblTrial, "skip");

        getContentPane().add(new javax.swing.JLabel("MAC:"));
        getContentPane().add(lblMac);

        getContentPane().add(new javax.swing.JSeparator(), "span 2, growx, gaptop 10, gapbottom 10");

        getContentPane().add(new javax.swing.JLabel("Licence code:"));
        getContentPane().add(txtCode);

        getContentPane().add(new javax.swing.JLabel("E-mail:"));
        getContentPane().add(txtEmail);

        chckPromotions.setText("Send me news and promotions");
        getContentPane().add(chckPromotions, "skip");

        btnActivate.setText("Activate");
        btnActivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnActivateActionPerformed(evt);
            }
        });
        getContentPane().add(btnActivate, "span 2, split 2, right, gaptop 10");

        btnDeactivate.setText("Deactivate");
        btnDeactivate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeactivateActionPerformed(evt);
            }
        });
        getContentPane().add(btnDeactivate);

    }

    /**
     * Reads the licence state again from KeyGen and Regedit; called on opening and after an
     * answer of the server was stored; the dialog is sized to the texts shown.
     */
    private void mostrarEstado() {
        Regedit regedit = Regedit.get();
        if (KeyGen.get().llave_activa()) {
            lblLicense.setText("Active: " + regedit.codAct + " (" + regedit.emailCli + ")");
            lblTrial.setText(" ");
        } else {
            lblLicense.setText(KeyGen.get().errors());
            try {
                Date fin = new Date(Prueba.get().fecha_fin);
                lblTrial.setText(Lang.get("lbl_your_license_is_a_trial_license")
                        + ", until " + DateFormat.getDateInstance().format(fin));
            } catch (Exception e) {
                SwingUtil.mostrar_error(this, e);
            }
        }
        lblMac.setText(Utils.disfrazarMac(regedit.macAddr()));
        btnDeactivate.setEnabled(!Util.isBlank(regedit.codAct));
        pack();
    }

    private void btnActivateActionPerformed(java.awt.event.ActionEvent evt) {
        errorProvider.clear();
        String code = txtCode.getText().trim();
        if (code.isEmpty()) {
            errorProvider.setError(txtCode, "Enter the licence code");
            return;
        }
        if (errorProvider.notIsEmail(txtEmail, "Enter a valid e-mail")) {
            return;
        }
        String email = txtEmail.getText();
        boolean promotions = chckPromotions.isSelected();
        Utils.execute(() -> {
            try {
                activar(code, email, promotions);
                EventQueue.invokeLater(this::mostrarEstado);
            } catch (Exception e) {
                SwingUtil.mostrar_error(this, e);
            }
        });
    }

    private void btnDeactivateActionPerformed(java.awt.event.ActionEvent evt) {
        Utils.execute(() -> {
            try {
                desactivar();
                EventQueue.invokeLater(this::mostrarEstado);
            } catch (Exception e) {
                SwingUtil.mostrar_error(this, e);
            }
        });
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnActivate;
    private javax.swing.JButton btnDeactivate;
    private javax.swing.JCheckBox chckPromotions;
    private javax.swing.JLabel lblApp;
    private javax.swing.JLabel lblLicense;
    private javax.swing.JLabel lblMac;
    private javax.swing.JLabel lblTitle;
    private javax.swing.JLabel lblTrial;
    private javax.swing.JTextField txtCode;
    private javax.swing.JTextField txtEmail;
    // End of variables declaration

    /**
     * Sends the activation and, on a 200 answer, stores it in Regedit. Every value is read from
     * the answer before Regedit is touched, so a refusal or a bad answer changes nothing.
     */
    static void activar(String code, String email, boolean promotions) throws Exception {
        Log.d("AcercaDeDialog.activar('%s', '%s')", code, email);
        try (ResponseBody response = Route.getRoute().activar(code, email, promotions).execute()) {
            JSONObject json = respuesta(response);
            long llave = json.getLong("llave");
            int activaciones = json.getInt("activaciones");
            long fechaInicio = json.getLong("fecha_inicio");
            long fechaFin = json.getLong("fecha_fin");
            Regedit regedit = Regedit.get();
            regedit.codAct = code;
            regedit.emailCli = email;
            regedit.versionAct = Conf.APP_VERSION;
            regedit.llave = llave;
            regedit.activaciones = activaciones;
            regedit.fecha_inicio = fechaInicio;
            regedit.fecha_fin = fechaFin;
            regedit.guardar();
        }
    }

    static void desactivar() throws Exception {
        Regedit regedit = Regedit.get();
        Log.d("AcercaDeDialog.desactivar('%s')", regedit.codAct);
        try (ResponseBody response = Route.getRoute().desactivar(regedit.codAct).execute()) {
            respuesta(response);
            regedit.codAct = "";
            regedit.llave = 0;
            regedit.guardar();
        }
    }

    /**
     * The answer's JSON for a 200 answer; otherwise throws with the answer's "message", or its
     * code when the body carries none.
     */
    private static JSONObject respuesta(ResponseBody response) throws Exception {
        String body = response.string();
        if (response.code == 200) {
            return new JSONObject(body);
        }
        String message = "The licence server answered " + response.code;
        try {
            message = new JSONObject(body).optString("message", message);
        } catch (JSONException e) {
            // not JSON: the code is the message
        }
        throw new Exception(message);
    }
}
