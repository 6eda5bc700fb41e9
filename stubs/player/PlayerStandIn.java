/*
 * Stand-in for the music player on the local network, which cannot be had here. It is a small
 * HTTP server on 127.0.0.1 that serves what the remote uses: its web page at "/" and its command
 * endpoint at "/command/?cmd=<command>", applying next, previous, pause, "volume +1" and
 * "volume -1" to a track number, a playing flag and a volume, and keeping every command it was
 * sent, in order. Run alone: java -cp target/test-classes player.PlayerStandIn [port]
 * (or -Dplayer.port=<port>; 0 takes any free port).
 */
package player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlayerStandIn implements AutoCloseable {
    private final ServerSocket serverSocket;
    private final List<String> commands = new ArrayList<>();
    private int track = 1;
    private boolean playing = false;
    private int volume = 50;

    public PlayerStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "player-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The commands received so far, oldest first. */
    public synchronized List<String> receivedCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized String state() {
        return "track=" + track + " playing=" + playing + " volume=" + volume;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket);
            } catch (IOException e) {
                // closed, or the client went away: wait for the next one
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not used
        }
        // The command may hold an unescaped space ("volume +1"), so the target is everything
        // between the method and the protocol version.
        int start = requestLine.indexOf(' ') + 1;
        int end = requestLine.lastIndexOf(" HTTP/");
        String target = end > start ? requestLine.substring(start, end) : requestLine.substring(start);
        int status = 200;
        String type = "text/plain";
        String body;
        if (target.startsWith("/command/?cmd=")) {
            String command = URLDecoder.decode(
                    target.substring("/command/?cmd=".length()).replace("+", "%2B"), StandardCharsets.UTF_8);
            if (apply(command)) {
                body = state();
            } else {
                status = 400;
                body = "unknown command: " + command;
            }
        } else if (target.equals("/")) {
            type = "text/html";
            body = "<html><head><title>Stand-in player</title></head><body><h1>Stand-in player</h1><p>"
                    + state() + "</p></body></html>";
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private synchronized boolean apply(String command) {
        commands.add(command);
        switch (command) {
            case "next": track++; return true;
            case "previous": track = Math.max(1, track - 1); return true;
            case "pause": playing = !playing; return true;
            case "volume +1": volume = Math.min(100, volume + 1); return true;
            case "volume -1": volume = Math.max(0, volume - 1); return true;
            default: return false;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("player.port", 0);
        PlayerStandIn player = new PlayerStandIn(port);
        System.out.println("Stand-in player listening on http://127.0.0.1:" + player.getPort());
        Thread.currentThread().join();
    }
}
