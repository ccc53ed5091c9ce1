package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the station's servers, on this machine's loopback address: not the station's code.
 * GET /stream is the radio: MPEG audio frames of silence, as fast as the listener reads them, with
 * ICY metadata every METAINT bytes when asked for it; its StreamTitle follows PLAYLIST over time.
 * GET /now-playing is the JSON the app reads, computed from the schedule for the day and hour.
 * GET /image.png is the current program's image, one colour for each program.
 * Started by the tests and the start; alone: java stubs/Station.java [port] (8787 by default).
 */
public class Station {

    public static final int METAINT = 8192;
    public static final int SONG_SECONDS = 180;
    public static final String[] PLAYLIST = {
            "Banda da Praça - Tarde de Domingo", "Maria Lua - Caminho do Sul",
            "Trio Coxilha - Chimarrão na Varanda", "Os Serranos do Vale - Baile de Galpão"};

    /** Programs: ISO days (1 = Monday), first hour, hour after the last, type, name, presenter. */
    public static volatile String[][] schedule = {
            {"12345", "6", "9", "programacao", "Bom Dia Cidade", "Carlos Mendes"},
            {"12345", "12", "13", "site", "Jornal do Meio-Dia", "As notícias da região no site da rádio"},
            {"6", "8", "12", "programacao", "Sábado no Campo", "Paulo Rocha"},
            {"1234567", "0", "24", "musica", "Seleção Musical", ""}};

    // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417 bytes a frame, all silent.
    private static final byte[] FRAME = new byte[417];
    private static HttpServer server;

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0xC0;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
    }

    /** Starts the station on port unless it is already on the air. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "station");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/stream", Station::stream);
        server.createContext("/now-playing", exchange -> send(exchange, "application/json", nowPlaying(
                exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/image.png", exchange -> send(exchange, "image/png", image()));
        server.start();
    }

    /** Takes the station off the air. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String currentTitle() {
        return PLAYLIST[(int) (System.currentTimeMillis() / 1000 / SONG_SECONDS % PLAYLIST.length)];
    }

    /** The first program of the schedule that airs on this day and hour. */
    public static String[] currentProgram() {
        LocalDateTime now = LocalDateTime.now();
        for (String[] program : schedule) {
            if (program[0].contains(String.valueOf(now.getDayOfWeek().getValue()))
                    && Integer.parseInt(program[1]) <= now.getHour()
                    && now.getHour() < Integer.parseInt(program[2])) {
                return program;
            }
        }
        return schedule[schedule.length - 1];
    }

    private static String nowPlaying(String host) {
        String[] program = currentProgram();
        return String.format("{\"type\":\"%s\",\"title\":\"%s\",\"subtitle\":\"%s\",\"programName\":\"%s\","
                        + "\"programInfo\":\"%s\",\"image\":\"http://%s/image.png\"}",
                program[3], program[4], program[5], program[4], program[5], host);
    }

    private static byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB((currentProgram()[4].hashCode() & 0xFF) / 255f, 0.6f, 0.7f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Streams until the listener goes away. */
    private static void stream(HttpExchange exchange) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            int untilMetadata = METAINT;
            while (true) {
                for (int offset = 0; offset < FRAME.length; ) {
                    int length = icy ? Math.min(FRAME.length - offset, untilMetadata) : FRAME.length - offset;
                    out.write(FRAME, offset, length);
                    offset += length;
                    untilMetadata -= length;
                    if (icy && untilMetadata == 0) {
                        out.write(metadata());
                        untilMetadata = METAINT;
                    }
                }
            }
        } catch (IOException gone) {
            exchange.close();
        }
    }

    private static byte[] metadata() {
        byte[] text = ("StreamTitle='" + currentTitle() + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
