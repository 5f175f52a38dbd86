package text2barcode;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.NetworkInterface;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.config.Conf;
import text2barcode.lib.Img;
import text2barcode.lib.KeyGen;
import text2barcode.lib.Log;
import text2barcode.lib.SwingUtil;
import text2barcode.lib.Sys;
import text2barcode.model.Regedit;
import text2barcode.view.MainFrame;

/**
 * Iniciamos el programa
 */
public class App extends BaseApp {

	// Instancia de la aplicación
	private static App app;
	
	// Variables comunes 
	final Regedit regedit = Regedit.get();
	final KeyGen keyGen = KeyGen.get();
	private TrayIcon trayIcon;
	
	private App() { 
		super(); 
		App.app = this; 
	}
	
	/**
	 * Obtenemos la instancia de la aplicación
	 * 
	 * @return App
	 */
	public static App getApp() {
		return App.app;
	}
	
	@Override
	protected void start() { 
		Log.d("App.start()");
		// Cargamos la dirección MAC
		cargarMacAddr();
		// Generar nueva llave de licencia
		try {
			keyGen.generarLlave(regedit.macAddr());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
	}
	
	@Override
	public void run() {
		// Establecemos Look And Feel (apariencia).
		SwingUtil.init();
		// Incializamos el tray icon (bandeja del sistema)
		this.initTrayIcon();
		// Mostramos el modo debugger si activo
		if (Log.isDebug())
			this.displayMessage("Modo debugger activado", "Cuando se genera un instalador nuevo hay que desactivar el modo debuger en el archivo de Configuración");
		// Inicia la app con la ventana principal o no dependiendo de si hay licencia activa
		MainFrame main = new MainFrame();
		main.setDefaultCloseOperation(SystemUtils.IS_OS_WINDOWS ? JFrame.HIDE_ON_CLOSE : JFrame.EXIT_ON_CLOSE);
		// Arranque automático (--autorun)
		if (this.arg("--autorun").to_b(false)) {
			main.setVisible(this.arg("--visible").to_b(true));
			main.updateList();
			if (keyGen.llave_activa()) main.start();
		}
		else {
			// Abrir el panel de acerca de cuando no hay una licencia activada
			if (!keyGen.llave_activa()) main.openAcercaDe();
			// Estableciendo la ventana como visible
			main.setVisible(this.arg("--visible").to_b(true));
			// Actualizar la tabla
			main.updateList();
		}
	}
	
	@Override
	protected void stop() { 
		Log.d("App.stop()");
		EventQueue.invokeLater(() -> this.destroyTrayIcon());
	}

	@Override
	public String toString() { 
		return new StringBuilder()
				.append(Conf.APP_NAME).append(" v").append(Conf.APP_VERSION).append(Conf.APP_DEBUG ? " D" : "")
				.toString(); 
	}
	
	private static MenuItem newMenuItem(String label, ActionListener al) {
		MenuItem item = new MenuItem(label);
        item.setFont(new Font("Arial", Font.PLAIN, 14));
		item.addActionListener(al);
		return item;
	}
	
	private PopupMenu popupMenu() {
        PopupMenu popup = new PopupMenu();
        // Nombre de la app
        MenuItem titleItem = new MenuItem(this.toString());
        titleItem.setFont(new Font("Arial", Font.BOLD, 14));
        titleItem.addActionListener((evt) -> this.openItemActionPerformed(evt));
        popup.add(titleItem);
        popup.add(openOrHideItem);
        popup.add(startStopItem);
        popup.add(exitItem);
        
        return popup;
	}
	
	private void openItemActionPerformed(ActionEvent evt) {
		MainFrame mainFrame = SwingUtil.getInstance(MainFrame.class);
		if (mainFrame != null) SwingUtil.frameFocus( mainFrame );
	}
	
	private MenuItem openOrHideItem = newMenuItem("Open / Hide", (evt) -> {
		MainFrame mainFrame = SwingUtil.getInstance(MainFrame.class);
		if (mainFrame == null) return;
		if (mainFrame.isVisible() && mainFrame.getState() != JFrame.ICONIFIED)
			mainFrame.setVisible(false);
		else
			SwingUtil.frameFocus( mainFrame );
	});
	
	private MenuItem startStopItem = newMenuItem("Start", (evt) -> {
		MainFrame mainFrame = SwingUtil.getInstance(MainFrame.class);
		if (mainFrame == null) return;
		if (mainFrame.isRun())
			mainFrame.stop();
		else
			mainFrame.start();
	});

	private MenuItem exitItem = newMenuItem("Exit", (evt) -> {
		this.destroyTrayIcon();
		System.exit(0);
	});
	
	/**
	 * Tray Icon (bandeja del sistema) de Windows OS o Linux
	 */
	@SuppressWarnings("static-access")
	private void initTrayIcon() {
		Log.d("App.initTrayIcon()");
		// Este método debe ejecutarse en el Event Dispatch Thread (EDT)
		
		// Check the SystemTray support
        try {
            if (!SystemTray.isSupported()) {
                return;
            }
            
            // Create a trayIcon
            trayIcon = new TrayIcon(
                Img.ICON_64.image(),
                Conf.APP_NAME,
                this.popupMenu()
            );
            // imageSize
            trayIcon.setImageAutoSize(true);
            // set the TrayIcon properties
            trayIcon.setToolTip(Conf.APP_NAME);
            // add an action listener
            trayIcon.addActionListener((evt) -> this.openItemActionPerformed(evt));
             
            // get the SystemTray instance
            SystemTray tray = SystemTray.getSystemTray();
            // add the trayIcon
            tray.add(trayIcon);
            
        } catch (Exception e) {
			e.printStackTrace();
        }
	}
	
	@SuppressWarnings("static-access")
	private void destroyTrayIcon() {
        Log.d("App.destroyTrayIcon()");
        try {
        	
        	if (!SystemTray.isSupported()) return;
        	
            SystemTray tray = SystemTray.getSystemTray();
            tray.remove(trayIcon);
            trayIcon = null;
            
        } catch (Exception e) {
          e.printStackTrace();
        }
	}

    public void displayMessage(String caption, String message, TrayIcon.MessageType messageType) {
    		if (trayIcon != null) // display the trayIcon
    			trayIcon.displayMessage(caption, message, messageType);
    }

    public void displayMessage(String caption, String message) {
    	displayMessage(caption, message, TrayIcon.MessageType.NONE);
    }

	public void setState(String name, Object val) {
		if (name.equals("startStopItem.text")) this.startStopItem.setLabel(val.toString());		
	}
	
	public void cargarMacAddr() {
		// Guardar los datos en caso de que no sean válidos
		try {
			Log.d("App -> cargarMacAddr");
			boolean bSave = false;
			String sIface = regedit.ifaceAddr(); 
			String sMacAddr = regedit.macAddr();
			if (!Sys.exists_macaddr(sIface, sMacAddr)) {
				Log.d( "\t mac is no valid" );
				NetworkInterface iface = Sys.ifaceAny();
				sIface = iface.getName();
				sMacAddr = Sys.fMacAddr( iface );
				bSave = true;
			}
				
			if (bSave) {
				regedit.setIfaceAddr( sIface );
				regedit.setMacAddr( sMacAddr );
				regedit.guardar();
				Log.d( "\t set iface=%s, macAddr=%s", regedit.ifaceAddr(), regedit.macAddr() );
			}
				
		} catch (Exception e) {
			Log.e( e );
			regedit.setMacAddr(regedit.macAddr("02:00:00:00:00:00"));
		}
	}
	
	public static void main(String[] args) {
		// Gestor de color KCMS
		System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
		new App().init((Object[])args);	
	}
}
