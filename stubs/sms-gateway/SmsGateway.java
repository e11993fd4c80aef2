/*
 * Stand-in for the two SMS gateways that jweb's senders talk to, Ok01 and XuanWu, on the JDK's
 * HTTP server. Ports and accounts come from the senders' own settings:
 *
 *   java stubs/sms-gateway/SmsGateway.java [src/main/resources/sms.properties]
 *
 * It prints each message it accepts. A phone's reply to the XuanWu platform arrives as a POST to
 * /xuanwu/mo/queue on the mo port, with the form fields phone and content.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SmsGateway {

    private static final Pattern PHONE_NUMBER = Pattern.compile("1\\d{10}");
    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
    private static final Properties settings = new Properties();
    private static final Map<Integer, HttpServer> servers = new HashMap<>();
    private static final AtomicLong ok01Batches = new AtomicLong();
    private static final Queue<String[]> replies = new ConcurrentLinkedQueue<>();

    public static void main(String[] args) throws IOException {
        try (Reader in = Files.newBufferedReader(Path.of(args.length > 0 ? args[0] : "src/main/resources/sms.properties"))) {
            settings.load(in);
        }
        URI ok01 = URI.create(settings.getProperty("sms.ok01.url"));
        serve(ok01.getPort(), ok01.getPath(), SmsGateway::ok01Send);
        serve(port("sms.xuanwu.mt.port"), "/xuanwu/mt", SmsGateway::xuanWuSend);
        serve(port("sms.xuanwu.mo.port"), "/xuanwu/mo", SmsGateway::xuanWuReplies);
        serve(port("sms.xuanwu.mo.port"), "/xuanwu/mo/queue", SmsGateway::xuanWuQueueReply);
        servers.values().forEach(HttpServer::start);
        out.println("SMS gateway stand-in listening on ports " + servers.keySet());
    }

    /** Ok01: a positive batch number, or -1 for a wrong account, -2 for no mobile, -3 for no content. */
    private static String ok01Send(Map<String, List<String>> form) {
        if (!isAccount(form, "sms.ok01.")) {
            return "-1";
        }
        String mobile = first(form, "mobile").trim();
        String content = first(form, "content");
        if (mobile.isEmpty()) {
            return "-2";
        }
        if (content.isEmpty()) {
            return "-3";
        }
        long batch = ok01Batches.incrementAndGet();
        out.println("Ok01 batch " + batch + " to " + List.of(mobile.split("\\s*,\\s*")) + ": " + content);
        return String.valueOf(batch);
    }

    /** XuanWu: "0 ..." when every message is accepted, a negative code and the reason otherwise. */
    private static String xuanWuSend(Map<String, List<String>> form) {
        if (!isAccount(form, "sms.xuanwu.")) {
            return "-1 wrong account";
        }
        List<String> phones = form.getOrDefault("phone", List.of());
        List<String> contents = form.getOrDefault("content", List.of());
        if (phones.isEmpty() || phones.size() != contents.size()) {
            return "-3 no message";
        }
        for (String phone : phones) {
            if (!PHONE_NUMBER.matcher(phone).matches()) {
                return "-2 not a phone number: " + phone;
            }
        }
        for (int i = 0; i < phones.size(); i++) {
            out.println("XuanWu batch " + first(form, "batchId") + " to " + phones.get(i) + ": " + contents.get(i));
        }
        return "0 accepted " + phones.size();
    }

    /** Hands out up to max waiting replies, one line each: the phone and the content, URL-encoded. */
    private static String xuanWuReplies(Map<String, List<String>> form) {
        if (!isAccount(form, "sms.xuanwu.")) {
            return "-1 wrong account";
        }
        StringBuilder answer = new StringBuilder("0 ok");
        String[] reply;
        for (int max = Integer.parseInt(first(form, "max")); max > 0 && (reply = replies.poll()) != null; max--) {
            answer.append('\n').append(URLEncoder.encode(reply[0], UTF_8)).append(' ').append(URLEncoder.encode(reply[1], UTF_8));
        }
        return answer.toString();
    }

    private static String xuanWuQueueReply(Map<String, List<String>> form) {
        String phone = first(form, "phone");
        if (!PHONE_NUMBER.matcher(phone).matches()) {
            return "-2 not a phone number: " + phone;
        }
        replies.add(new String[]{phone, first(form, "content")});
        out.println("XuanWu reply from " + phone + ": " + first(form, "content"));
        return "0 queued";
    }

    private static boolean isAccount(Map<String, List<String>> form, String prefix) {
        return first(form, "name").equals(settings.getProperty(prefix + "name"))
                && first(form, "password").equals(settings.getProperty(prefix + "password"));
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null ? "" : values.get(0);
    }

    private static int port(String key) {
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    private static void serve(int port, String path, Function<Map<String, List<String>>, String> answer) {
        HttpServer server = servers.computeIfAbsent(port, p -> {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        server.createContext(path, exchange -> respond(exchange, answer));
    }

    private static void respond(HttpExchange exchange, Function<Map<String, List<String>>, String> answer) throws IOException {
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (!pair.isEmpty()) {
                form.computeIfAbsent(URLDecoder.decode(nameValue[0], UTF_8), k -> new ArrayList<>())
                        .add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
            }
        }
        byte[] body = (answer.apply(form) + "\n").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
