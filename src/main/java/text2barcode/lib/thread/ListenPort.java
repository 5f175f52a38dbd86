/*
 * Runs TCP listeners for templates shared on the LAN and hands each accepted connection to a pool
 * worker. start rebuilds everything under the object's lock: it stops the current listeners, then
 * groups shared templates by listen port, giving each port one ServerTask thread whose services
 * list holds every template on that port. Each ServerTask accepts sockets in a loop and submits a
 * ClientTask to the shared four-thread pool. That task calls onResponse and, on error, onFaild;
 * both are empty here and meant to be overridden.
 */
package text2barcode.lib.thread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import text2barcode.lib.Log;
import text2barcode.lib.Sys;
import text2barcode.model.T2bTemplate;

public class ListenPort {
    /**
     * Shared by all listeners, so at most four clients are served at once across all ports; the
     * others wait in the pool's queue.
     */
    final ExecutorService clientProcessingPool = Executors.newFixedThreadPool(4);
    private final Map<Integer, ServerTask> tasks = new HashMap<>();

    public void start(Collection<T2bTemplate> services) {
        synchronized (this) {
            stop();
            for (T2bTemplate service : services) {
                if (! service.isLanShare) continue;
                ServerTask task = tasks.get(service.listenPort);
                // Templates on ports 9100, 9100 and 9101 yield two listeners, the first holding
                // two templates.
                if (task == null) {
                    task = new ServerTask(this, service.listenPort);
                    tasks.put(service.listenPort, task);
                    task.start();
                }
                task.services.add(service);
            }
        }
    }

    public void stop() {
        synchronized (this) {
            for (Map.Entry<Integer,ServerTask> entry : tasks.entrySet()) {
                ServerTask task = entry.getValue();
                // ServerTask.interrupt closes the server socket, which is what unblocks accept.
                task.stop();
                task.services.clear();
            }
            tasks.clear();
        }
    }

    public static class ServerTask extends MThread {
        private final ListenPort listenPort;
        private ServerSocket server;
        public List<T2bTemplate> services = new ArrayList<>();
        public final int port;

        public ServerTask(ListenPort listenPort, int port) {
            this.listenPort = listenPort;
            this.port = port;
        }

        @Override
        protected void interrupt() {
            if (server == null) return;
            try {
                server.close();
            } catch (IOException e) {}
        }

        @Override
        public void run() {
            try {
                server = new ServerSocket(port);
                InetSocketAddress sockaddr = (InetSocketAddress) server.getLocalSocketAddress();
                Log.d("ListenPort.ServerTask# Listening %s:%s", Sys.ip(sockaddr.getAddress()), port);
                Log.d("ListenPort.ServerTask# Waiting for clients to connect...");

                while (isRun) {
                    // Blocks until a client connects; isRun is not seen while blocked, so only
                    // closing the socket ends the wait.
                    Socket client = server.accept();
                    listenPort.clientProcessingPool.submit(new ClientTask(this, client));
                }

            } catch (IOException e) {
                // Also reached on every stop, because accept fails once the socket is closed; an
                // IOException while opening a client's streams ends the listener too.
                Log.e("ListenPort.ServerTask# %s => %s", "Unable to process client request", e);
            } finally {
                interrupt();
            }
        }
    }

    public static class ClientTask implements Runnable {
        private final ServerTask serverTask;
        public final Socket client;
        public final InputStream in;
        public final OutputStream out;
        private ClientTask(ServerTask serverTask, Socket clientSocket) throws IOException {
            this.serverTask = serverTask;
            this.client = clientSocket;
            this.in = client.getInputStream();
            this.out = client.getOutputStream();
        }

        public InetAddress getRemoteAddr() {
            InetSocketAddress sockaddr = (InetSocketAddress) client.getRemoteSocketAddress();
            return sockaddr.getAddress();
        }

        @Override
        public void run() {
            Log.d("ListenPort.ClientTask# Got a client " + getRemoteAddr() +" !");
            Log.d("ListenPort.ClientTask# Local ip %s", Sys.ip(client.getLocalAddress()));
            try {
                // The socket is closed as soon as this returns, so a handler must finish its I/O
                // first.
                serverTask.listenPort.onResponse(serverTask, this);
            } catch (Exception e) {
                // Handler exceptions are reported here instead of escaping into the pool worker.
                serverTask.listenPort.onFaild(e);
            }
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onFaild(Exception e) {}
    public void onResponse(ServerTask server, ClientTask client) throws Exception {}
}
