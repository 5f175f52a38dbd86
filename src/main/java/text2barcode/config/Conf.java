/*
 * Holds the constants shared across the app: its name, debug flag, per-OS version, title and
 * numeric id, FTP connection settings, and the home and log folders. The OS-dependent values are
 * picked once when the interface is initialized. Each one checks macOS, then Windows, then Linux,
 * and falls back to a default otherwise.
 */
package text2barcode.config;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.lib.Archivo;

/**
 * Constantes de configuración
 */
public interface Conf {

	// Application
	boolean APP_DEBUG = false;
	String APP_VERSION = SystemUtils.IS_OS_MAC ? "1.0.9" : (SystemUtils.IS_OS_WINDOWS ? "4.0.0" : (SystemUtils.IS_OS_LINUX ? "0.0" : "0"));
	String APP_NAME = "Text2 Barcode";
	String APP_TITLE = SystemUtils.IS_OS_MAC ? "Text2 Barcode for MacOS" : (SystemUtils.IS_OS_WINDOWS ? "Text2 Barcode for Win" : (SystemUtils.IS_OS_LINUX ? "Text2 Barcode for Linux" : "Text2 Barcode"));
	/**
	 * Route sends this as software_id when activating; on Windows it is 6.
	 */
	int APP_ID = SystemUtils.IS_OS_MAC ? 4 : (SystemUtils.IS_OS_WINDOWS ? 6 : (SystemUtils.IS_OS_LINUX ? 200 : 0));
	String APP_KEY = "<app-key>";
	// FTP
	String FTP_HOST = "ftp.vendor.example";
	int FTP_PORT = 21;
	String FTP_USERNAME = "ftp-user@vendor.example";
	String FTP_PASSWORD = "<ftp-password>";
	boolean FTP_TLS = false;
	// Connect timeout in milliseconds
	int FTP_CONNECT_TIMEOUT = 14 * 1000;
	
	// Path Home
	File PATH_APP_HOME = Archivo.path(Archivo.userHome(), "Documents", Conf.APP_NAME);

	// Path Log Debugger
	File PATH_LOG_DEBUG = Archivo.path(Archivo.userDataPath, "log");
	
}
