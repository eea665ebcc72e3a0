/*
 * Answers /tts on the loopback address only: it parses the url-encoded form, runs espeak-ng on the
 * text and returns its output; no text gives 400, and a failed or interrupted espeak-ng gives 500.
 */
package tts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the text-to-speech server that TTSManager calls (POST /tts with the form fields
 * "text" and "voice"): it synthesizes the text with espeak-ng in a male or female voice and answers
 * with the WAV audio. Run: java -cp target/classes tts.TTSServer [port]; TTSManager is pointed at it
 * with -Dtts.server.url=http://127.0.0.1:PORT/
 */
public final class TTSServer {

    private TTSServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tts", TTSServer::synthesize);
        server.start();
        return server;
    }

    private static void synthesize(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String text = form.get("text");
        byte[] audio = new byte[0];
        int status = 400;
        if (text != null && !text.isEmpty()) {
            String voice = "female".equals(form.get("voice")) ? "en+f3" : "en+m3";
            Process espeak = new ProcessBuilder("espeak-ng", "-v", voice, "--stdout", text).start();
            audio = readAll(espeak.getInputStream());
            try {
                status = espeak.waitFor() == 0 ? 200 : 500;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                status = 500;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        // A length of -1 tells HttpExchange that no body follows, which is needed when the audio
        // is empty.
        exchange.sendResponseHeaders(status, audio.length == 0 ? -1 : audio.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(audio);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("TTS server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
