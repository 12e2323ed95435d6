/*
 * Stand-in for the ATK server, the host program that the connector talks to and that can't be had
 * here. It is not the server: it speaks the connector's protocol and keeps only what its replies
 * need. Start: java stubs/AtkServer.java [port]   (port 6655 when none is given, 127.0.0.1 only)
 *
 * Client to server: a 4-byte big-endian length, then that many bytes of UTF-8 text
 * "Command[ ObjPath[ Params]]\n". Server to client: GBK text, no length header. ACK or NACK go in a
 * write of their own; the data commands' reply follows the ACK after a pause, in one write.
 * A reply header's length is in the unit its parser counts: characters, the newline included for
 * one-payload replies; for Astrogator_RM, Transmitter_RM, Receiver_RM and Report_RM records, GBK
 * bytes, as that parser takes one off for each CJK character.
 */

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AtkServer {
    private static final Charset GBK = Charset.forName("GBK");
    private static final List<String> ONE_PAYLOAD = Arrays.asList("AllInstanceNames", "Position", "Graphics_R",
            "SensorQuery", "GetAnimationData", "GetTimePeriod", "DoesObjExist", "GetDirectory");
    private static final List<String> RECORDS = Arrays.asList("Astrogator_RM", "Transmitter_RM", "Receiver_RM",
            "Report_RM", "GetPropName", "GetAttitude", "Exec_Report_RM");
    // Each object's path, with the values that commands set on it by command name. "/" is the root.
    private static final Map<String, Map<String, String>> objects = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6655;
        objects.put("/", new LinkedHashMap<String, String>());
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("AtkServer listening on 127.0.0.1:" + port);
        while (true) {
            final Socket socket = server.accept();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }).start();
        }
    }

    private static void serve(Socket socket) {
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                String line = new String(frame, StandardCharsets.UTF_8).trim();
                System.out.println(line);
                if ("concontrol / disconnect".equals(line)) {
                    break;
                }
                String[] parts = line.split(" ", 3);
                String reply = answer(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
                out.write((reply == null ? "NACK" : "ACK").getBytes(GBK));
                out.flush();
                if (reply != null && reply.length() > 0) {
                    Thread.sleep(50);
                    out.write(reply.getBytes(GBK));
                    out.flush();
                }
            }
        } catch (EOFException e) {
            // the client has gone
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The data that follows the ACK ("" for none), or null for NACK. */
    private static synchronized String answer(String command, String path, String params) {
        Map<String, String> values = objects.get(path);
        if ("DoesObjExist".equals(command)) {
            return onePayload(command, values == null ? "0" : "1");
        }
        if (values == null) {
            return null;
        }
        if ("New".equals(command) || "NewMulti".equals(command)) {
            // "Class Name..." under path: New / Scenario S1 makes /Scenario/S1
            String[] names = params.split(" ");
            if (names.length < 2) {
                return null;
            }
            for (int i = 1; i < names.length; i++) {
                String child = ("/".equals(path) ? "" : path) + "/" + names[0] + "/" + names[i];
                if (!objects.containsKey(child)) {
                    objects.put(child, new LinkedHashMap<String, String>());
                }
            }
            return "";
        }
        if ("AllInstanceNames".equals(command)) {
            List<String> names = new ArrayList<>(objects.keySet());
            names.remove("/");
            return onePayload(command, String.join(" ", names));
        }
        if ("GetTimePeriod".equals(command)) {
            String period = values.get("SetAnalysisTimePeriod");
            return onePayload(command, period == null ? "" : period);
        }
        if (ONE_PAYLOAD.contains(command)) {
            return onePayload(command, (path + " " + String.join(" ", values.values())).trim());
        }
        if (RECORDS.contains(command)) {
            String header = command.toUpperCase(Locale.ROOT);
            StringBuilder reply = new StringBuilder();
            String count = String.valueOf(values.size());
            reply.append(header).append(' ').append(count.length() + 1).append('\n').append(count).append('\n');
            for (Map.Entry<String, String> value : values.entrySet()) {
                String record = value.getKey() + " " + value.getValue();
                int length = command.startsWith("Get") || command.startsWith("Exec") ? record.length()
                        : record.getBytes(GBK).length;
                reply.append(header).append(' ').append(length).append('\n').append(record);
            }
            return reply.toString();
        }
        values.put(command, params);
        return "";
    }

    private static String onePayload(String command, String payload) {
        return command.toUpperCase(Locale.ROOT) + " " + (payload.length() + 1) + "\n" + payload + "\n";
    }
}
