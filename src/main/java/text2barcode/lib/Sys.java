/*
 * Operating-system helpers: launching external commands, creating folders with an elevated
 * fallback on macOS, toggling hidden attributes, opening URLs and files with the desktop, moving
 * files to the trash, and inspecting network interfaces. External commands all go through
 * terminal, which starts a process and returns it without waiting. The network helpers pick
 * interfaces and site-local IP addresses from a name-filtered list, and exists_macaddr checks a
 * MAC address by parsing ifconfig output on Unix or ipconfig /all output on Windows.
 */
package text2barcode.lib;

import com.sun.jna.platform.FileUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringJoiner;
import java.util.StringTokenizer;

import juno.util.Collect;
import juno.util.Util;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.swing.SudoAskPswDialog;

public final class Sys {

  private Sys() {
  }

  /**
   * Arguments are converted to strings and passed to Runtime.exec as an array, so no shell is
   * involved and each element is one argument; the command line is logged only in debug mode.
   */
  public static Process terminal(final Object... args) throws IOException {
    String[] sargs = Collect.toArrayString(args);

    if (Log.isDebug()) {
      StringJoiner joiner = new StringJoiner(" ");
      for (String arg : sargs) {
        joiner.add(arg);
      }
      Log.d("Utils.terminal(%s)", joiner.toString());
    }

    Runtime runtime = Runtime.getRuntime();
    return runtime.exec(sargs);
  }

  /**
   * Returns 1 as soon as the process starts, without waiting for it or checking its exit code, and
   * -1 if starting it throws.
   */
  public static int system(final Object... args) {
    try {
      terminal(args);
      return 1;
    } catch (Exception e) {
      Log.e(e);
      return -1;
    }
  }

  /**
   * Returns true only when this call created the folder; a null or already existing path gives
   * false.
   */
  public static boolean mkdirs(final File path) {
    if (path == null) {
      return false;
    }

    if (path.exists()) {
      return false;
    }

    if (path.mkdirs()) {
      Log.d("Sys.mkdir('%s')", path);
      return true;
    }

    // On macOS a failed plain mkdirs is retried with mkdir -p through SudoAskPswDialog.system, and
    // on success the whole tree is handed to the user running the program (chown -R).
    if (SystemUtils.IS_OS_MAC) {
      boolean r = SudoAskPswDialog.system("mkdir", "-p", path);
      if (r) {
        SudoAskPswDialog.system("chown", "-R", System.getProperty("user.name"), path);
      }
      return r;
    }

    return false;
  }

  public static boolean unix_chmod(final String path) {
    return SudoAskPswDialog.system("chmod", "-R", "777", path);
  }

  /**
   * Uses chflags on macOS and attrib on Windows and does nothing on other systems; because system
   * does not wait, the attribute may change after this returns.
   */
  public static File hidden(final File file, final boolean hidden) {
    if (SystemUtils.IS_OS_MAC) {
      system("chflags", hidden ? "hidden" : "nohidden", file);
    }
    if (SystemUtils.IS_OS_WINDOWS) {
      system("attrib", hidden ? "+H" : "-H", file);
    }
    return file;
  }

  /**
   * Formats each byte as two uppercase hex digits joined by colons, so bytes 0x0A and 0xFF give
   * "0A:FF"; negative bytes print unsigned, an empty array gives "", and null gives null.
   */
  public static String fMacAddr(final byte[] macBytes) {
    if (macBytes == null) {
      return null;
    }
    final StringBuilder res1 = new StringBuilder();
    for (byte b : macBytes) {
      res1.append(String.format("%02X:", b));
    }
    // Removes the colon left after the last byte.
    if (res1.length() > 0) {
      res1.deleteCharAt(res1.length() - 1);
    }
    return res1.toString();
  }

  public static String fMacAddr(final NetworkInterface iface)
      throws Exception {
    return fMacAddr(iface.getHardwareAddress());
  }

  public static String fMacAddr(final InetAddress addr) throws Exception {
    return fMacAddr(NetworkInterface.getByInetAddress(addr));
  }

  /**
   * Prints the interface's details to standard output, only in debug mode and only for a non-null
   * interface.
   */
  public static void d(final String tag, final NetworkInterface iface) throws Exception {
    if (Log.isDebug() == false) {
      return;
    }

    if (iface == null) {
      return;
    }

    System.out.printf("%s# index: %s\n", tag, iface.getIndex());
    System.out.printf("name: %s\n", iface.getName());
    System.out.printf("mac: %s\n", fMacAddr(iface));
    System.out.printf("ip: %s\n", ip(iface));
    System.out.printf("desc: %s\n", iface.getDisplayName());
    System.out.printf("up: %s\n", iface.isUp());
    System.out.printf("virtual: %s\n", iface.isVirtual());
    System.out.printf("pointToPoint: %s\n\n", iface.isPointToPoint());
  }

  public static String ip(final InetAddress addr) {
    return addr.getHostAddress();
  }

  /**
   * Returns the first address that is not loopback and is site-local, such as a 192.168.x.x one,
   * or null when there is none, so public and IPv6 global addresses are never returned.
   */
  public static String ip(final NetworkInterface iface) {
    Enumeration<InetAddress> addrs = iface.getInetAddresses();
    while (addrs.hasMoreElements()) {
      InetAddress addr = addrs.nextElement();
      if (addr.isLoopbackAddress() == false) {
        if (addr.isSiteLocalAddress()) {
          return ip(addr);
        }
      }
    }
    return null;
  }

  /**
   * Scans the filtered interfaces, skipping VirtualBox, virtual and down ones, and returns the
   * first site-local address; if none is found it falls back to the local host's address, and any
   * exception yields null.
   */
  public static String ip() {
    try {
      final List<NetworkInterface> ifaces = networkInterfaces();
      for (NetworkInterface iface : ifaces) {
        if (iface.getDisplayName().contains("VirtualBox")) {
          continue;
        }
        if (iface.isVirtual()) {
          continue;
        }
        if (iface.isUp()) {
          ;
        } else {
          continue;
        }
        String ip = ip(iface);
        if (ip != null) {
          return ip;
        }
        continue;
      }

      return ip(InetAddress.getLocalHost());
    } catch (final Exception error) {
      return null;
    }
  }

  public static NetworkInterface iface(final String name) throws Exception {
    Log.d("Sys.iface(name='%s')", name);
    return Util.isNotEmpty(name) ? NetworkInterface.getByName(name) : null;
  }

  /**
   * Returns the first non-virtual interface from the filtered list that has a site-local address;
   * unlike ip(), any display name containing "Virtual" is skipped and the up state is not checked.
   */
  public static NetworkInterface ifaceAny() throws Exception {
    Log.d("Sys.ifaceAny()");

    List<NetworkInterface> ifaces = networkInterfaces();
    for (NetworkInterface iface : ifaces) {
      String desc = iface.getDisplayName();
      if (desc.contains("Virtual")) {
        continue;
      }
      if (iface.isVirtual()) {
        continue;
      }

      String ip = ip(iface);
      if (ip != null) {
        if (SystemUtils.IS_OS_WINDOWS) {
          return iface;
        } else {
          return iface;
        }
      }
    }

    // When no interface qualifies, the interface bound to the local host address is used and may
    // be null.
    return defaultIface();
  }

  public static NetworkInterface defaultIface() throws Exception {
    NetworkInterface iface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
    d("Sys.defaultIface()\n", iface);
    return iface;
  }

  /**
   * Collects interfaces with a non-negative MTU whose name contains "eth", "wlan" or "en", logging
   * each one in debug mode; other names, such as loopback ones, are left out.
   */
  public static ArrayList<NetworkInterface> networkInterfaces() throws Exception {
    final ArrayList<NetworkInterface> r = new ArrayList<>();
    for (final Enumeration<NetworkInterface> enume = NetworkInterface.getNetworkInterfaces(); enume.hasMoreElements();) {
      final NetworkInterface iface = enume.nextElement();
      if (iface.getMTU() < 0) {
        continue;
      }
      d("", iface);
      final String name = iface.getName();
      if (name.contains("eth") || name.contains("wlan") || name.contains("en")) {
        r.add(iface);
      }
    }
    return r;
  }

  /**
   * On Unix, which includes macOS here, both arguments must be non-empty and addr is compared with
   * the cleaned ifconfig MAC; on Windows only addr is required; any other system returns false.
   */
  public static boolean exists_macaddr(final String iface, final String addr) throws Exception {
    Log.d("Sys.valid_macaddr(iface='%s',addr='%s')", iface, addr);

    if (SystemUtils.IS_OS_UNIX) {
      if (Util.isEmpty(iface) || Util.isEmpty(addr)) {
        return false;
      }
      final String sAddr = unix_getmacaddr(iface);
      if (Util.isEmpty(sAddr)) {
        return false;
      }
      return Utils.limpiarMac(sAddr).equals(addr);
    } else if (SystemUtils.IS_OS_WINDOWS) {
      if (Util.isEmpty(addr)) {
        return false;
      }
      return win_exists_macaddr(addr);
    }
    return false;
  }

  /**
   * Runs ifconfig for the interface and takes everything after the last "ether " as the MAC, so
   * output ending in "ether aa:bb:cc:dd:ee:ff" gives "AA:BB:CC:DD:EE:FF", or null when there is no
   * "ether ".
   */
  private static String unix_getmacaddr(final String iface) throws Exception {
    Log.d("Sys.unix_mac(iface='%s')", iface);

    final Process p = terminal("ifconfig", iface, "ether");
    final String line = Utils.readLines(p);
    final int len = line.length();
    final int i = line.lastIndexOf("ether ");

    if (i == -1) {
      return null;
    }
    // 6 is the length of "ether ", so the substring starts right after it.
    return line.substring(6 + i, len).toUpperCase();
  }

  private static boolean win_exists_macaddr(final String addr) throws Exception {
    Log.d("Sys.win_exists_macaddr(addr='%s')", addr);

    // The address is formatted by Utils.fmac with '-' as separator and prefixed by ": " so that it
    // matches the value part of an ipconfig line.
    final String mac = ": " + Utils.fmac(addr, '-');
    final Process pIpconfigAll = terminal("ipconfig", "/all");
    final String sIpconfigAll = Utils.readLines(pIpconfigAll).toUpperCase();
    // The output is uppercased and split into lines using the platform line separator, so each
    // token is one ipconfig line.
    final StringTokenizer st = new StringTokenizer(sIpconfigAll, System.getProperty("line.separator"));
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      int i = token.indexOf(mac);
      if (i != -1) {
        String ts = token.substring(i);
        // The line counts only when the MAC runs from its match to the end of the line, which
        // rejects longer values that merely contain it.
        if (ts.equals(mac)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checked exceptions such as a malformed URI or an IOException are rethrown unchecked with the
   * same message; Desktop.getDesktop itself throws when the desktop API is unavailable.
   */
  public static void openUrlException(final String url) {
    Log.d("Sys.openUrlException('%s')", url);
    final Desktop enlace = Desktop.getDesktop();
    try {
      enlace.browse(new URI(url));
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  /**
   * Same as openUrlException, but any failure is only printed to standard error.
   */
  public static void openUrl(final String url) {
    try {
      openUrlException(url);
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }

  /**
   * Opens the file with the application the desktop associates with it and wraps failures
   * unchecked.
   */
  public static void openFileException(final File file) {
    Log.d("Sys.openFileException('%s')", file);
    final Desktop enlace = Desktop.getDesktop();
    try {
      enlace.open(file);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public static void openFile(final File file) {
    try {
      openFileException(file);
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }

  /**
   * Uses JNA's FileUtils and returns false, without deleting anything, when the platform has no
   * trash or the move throws an IOException.
   */
  public static boolean moveToTrash(final File file) {
    Log.d("Sys.moveToTrash('%s')", file);
    final FileUtils fileUtils = FileUtils.getInstance();
    if (fileUtils.hasTrash()) {
      try {
        fileUtils.moveToTrash(new File[] { file });
        return true;
      } catch (IOException ioe) {
        return false;
      }
    }
    return false;
  }

}
