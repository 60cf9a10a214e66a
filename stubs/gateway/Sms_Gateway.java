// Stand-in for the SMS gateway's HTTP API, so that Url_Connection can run and be tested here; it is
// not the real gateway. Accounts come from a text file, one a line: username, password, credit
// (or postpaid) and the virtual number, if any. Messages, inboxes and schedules live in memory.
// Start: java stubs/gateway/Sms_Gateway.java <port> <accounts file>
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Sms_Gateway {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final DateTimeFormatter SORT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter OFFSET = DateTimeFormatter.ofPattern("xxx");
    static final String VIRTUAL_ERROR = "0 | Mobile Virtual Number is disabled or does not belong to you";
    static final String NO_RESULTS = "2 | No results returned";

    static class Account {
        String username, password, virtual_no;
        Integer credit; // null for a post-paid account
    }

    static class Message {
        int ref;
        Account account;
        String number, text, sender;
        LocalDateTime time;
        boolean delivered; // landed in a virtual number's inbox
    }

    static class Schedule {
        int id;
        Account account;
        List<String> numbers = new ArrayList<>();
        String text, sender, type, address;
        LocalDateTime time;
        List<Message> sent; // null while pending
    }

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, List<Message>> inboxes = new HashMap<>(); // by virtual number
    final List<Message> messages = new ArrayList<>();
    final List<Schedule> schedules = new ArrayList<>();
    int next_ref = 1;
    int next_schedule = 1;

    public Sms_Gateway(Path accounts_file) throws IOException {
        for (String line : Files.readAllLines(accounts_file)) {
            String[] part = line.trim().split("\\s+");
            if (part.length < 3 || part[0].startsWith("#")) {
                continue;
            }
            Account account = new Account();
            account.username = part[0];
            account.password = part[1];
            account.credit = part[2].equals("postpaid") ? null : Integer.valueOf(part[2]);
            account.virtual_no = part.length > 3 ? part[3] : "";
            accounts.put(account.username, account);
            if (!account.virtual_no.isEmpty()) {
                inboxes.put(account.virtual_no, new ArrayList<>());
            }
        }
    }

    //Starts a gateway on the port (0 for a free one) and returns its server
    public static HttpServer start(int port, Path accounts_file) throws IOException {
        Sms_Gateway gateway = new Sms_Gateway(accounts_file);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/sendsms/", gateway::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Gateway stand-in at http://localhost:" + server.getAddress().getPort() + "/sendsms/");
    }

    // The server runs every request on its one thread, so the state needs no lock.
    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] name_value = pair.split("=", 2);
            if (name_value.length == 2) {
                form.put(URLDecoder.decode(name_value[0], UTF_8), URLDecoder.decode(name_value[1], UTF_8).trim());
            }
        }
        send_due_schedules();
        Account account = accounts.get(form.getOrDefault("username", ""));
        String numbers = form.getOrDefault("mobilenumber", "");
        String reply;
        if (account == null || !account.password.equals(form.get("password"))) {
            reply = "0 | Incorrect login name and/or password";
        } else {
            switch (exchange.getRequestURI().getPath()) {
                case "/sendsms/api_sms_credit.php":
                    reply = account.credit == null ? "2 | Account is post-paid" : "1 | " + account.credit;
                    break;
                case "/sendsms/api_sms.php":
                    reply = send(account, numbers, form.getOrDefault("message", ""), form.getOrDefault("sender", ""));
                    break;
                case "/sendsms/api_sms_WAP.php":
                    String description = form.getOrDefault("description", "");
                    String url = form.getOrDefault("url", "");
                    String text = description.isEmpty() || url.isEmpty() ? "" : description + " " + url;
                    reply = send(account, numbers, text, form.getOrDefault("sender", ""));
                    break;
                case "/sendsms/api_sms_detail.php":
                    reply = detail(account, form.getOrDefault("exetelreference", ""));
                    break;
                case "/sendsms/api_sms_mvn_inbox.php":
                    reply = inbox(account, numbers);
                    break;
                case "/sendsms/api_sms_mvn_delete.php":
                    reply = inbox_delete(account, numbers, form.getOrDefault("messageid", ""));
                    break;
                case "/sendsms/api_sms_schedule.php":
                    reply = schedule(account, form, exchange.getRemoteAddress().getAddress().getHostAddress());
                    break;
                default:
                    reply = null;
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String send(Account account, String numbers, String text, String sender) {
        if (sender.isEmpty()) {
            return "0 | Invalid sender";
        }
        if (text.isEmpty()) {
            return "0 | Invalid message";
        }
        if (numbers.isEmpty()) {
            return "0 | Invalid mobile number list";
        }
        StringBuilder reply = new StringBuilder();
        for (String number : numbers.split(",")) {
            reply.append(deliver(account, number.trim(), text, sender));
        }
        return reply.toString();
    }

    //Sends one message: charges a credit, keeps it and puts it in the inbox of its number, if any
    String deliver(Account account, String number, String text, String sender) {
        if (!number.matches("\\d+")) {
            return "0 | Invalid Destination Number<br>\n";
        }
        if (account.credit != null) {
            if (account.credit <= 0) {
                return "0 | Insufficient Credit Amount<br>\n";
            }
            account.credit--;
        }
        Message message = new Message();
        message.ref = next_ref++;
        message.account = account;
        message.number = number;
        message.text = text;
        message.sender = sender;
        message.time = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        List<Message> inbox = inboxes.get(number);
        if (inbox != null) {
            inbox.add(message);
            message.delivered = true;
        }
        messages.add(message);
        return "1 | " + number + " | " + message.ref + " |  | " + TIME.format(message.time) + "<br>\n";
    }

    String detail(Account account, String ref) {
        for (Message m : messages) {
            if (m.account == account && String.valueOf(m.ref).equals(ref)) {
                return "1 | " + m.ref + " | " + m.number + " | " + (m.delivered ? "Delivered" : "Sent") + " | N/A | "
                        + TIME.format(m.time) + "|" + OFFSET.format(m.time.atZone(ZoneId.systemDefault()));
            }
        }
        return NO_RESULTS;
    }

    String inbox(Account account, String number) {
        if (number.isEmpty() || !number.equals(account.virtual_no)) {
            return VIRTUAL_ERROR;
        }
        StringBuilder reply = new StringBuilder();
        for (Message m : inboxes.get(number)) {
            reply.append("1 | " + TIME.format(m.time) + " | " + SORT.format(m.time) + " | " + m.sender + " | "
                    + m.number + " | " + m.text + " | " + m.ref + "<br>\n");
        }
        return reply.length() == 0 ? NO_RESULTS : reply.toString();
    }

    String inbox_delete(Account account, String number, String id) {
        if (number.isEmpty() || !number.equals(account.virtual_no)) {
            return VIRTUAL_ERROR;
        }
        List<Message> inbox = inboxes.get(number);
        for (Message m : inbox) {
            if (String.valueOf(m.ref).equals(id)) {
                inbox.remove(m);
                return "1 | " + m.number + " | " + m.ref;
            }
        }
        return NO_RESULTS;
    }

    String schedule(Account account, Map<String, String> form, String address) {
        String request = form.getOrDefault("requesttype", "");
        Schedule pending = null;
        for (Schedule s : schedules) {
            if (s.account == account && s.sent == null && String.valueOf(s.id).equals(form.get("scheduleid"))) {
                pending = s;
            }
        }
        if ((request.equals("MODIFY") || request.equals("DELETE")) && pending == null) {
            return "0 | Invalid Schedule ID";
        }
        LocalDateTime time = scheduled_time(form);
        String error = time_error(time);
        StringBuilder reply = new StringBuilder();
        switch (request) {
            case "ADD":
                Schedule added = new Schedule();
                added.text = form.getOrDefault("message", "");
                if (added.text.isEmpty()) {
                    return "0 | Invalid message";
                }
                for (String number : form.getOrDefault("mobilenumber", "").split(",")) {
                    if (!number.trim().matches("\\d+")) {
                        return "0 | Invalid mobile number list";
                    }
                    added.numbers.add(number.trim());
                }
                if (error != null) {
                    return error;
                }
                added.time = time;
                added.id = next_schedule++;
                added.account = account;
                added.sender = form.getOrDefault("sender", "");
                added.type = form.getOrDefault("messagetype", "");
                added.address = address;
                schedules.add(added);
                return "1 | " + added.id + " | " + TIME.format(added.time);
            case "MODIFY":
                if (error != null) {
                    return error;
                }
                pending.time = time;
                return "1 | Schedule has been modified.";
            case "DELETE":
                schedules.remove(pending);
                return "1 | Schedule has been deleted.";
            case "ENQUIRE_PENDING":
                for (Schedule s : schedules) {
                    if (s.account == account && s.sent == null) {
                        reply.append("1 | " + s.id + " | " + TIME.format(s.time) + " | Yes | " + s.address + " | "
                                + s.text + " | " + s.type + "<br>\n");
                    }
                }
                return reply.length() == 0 ? "2 | There are currently no pending scheduled messages" : reply.toString();
            case "ENQUIRE_SENT":
                for (Schedule s : schedules) {
                    if (s.account == account && s.sent != null) {
                        for (Message m : s.sent) {
                            reply.append("1 | " + s.id + " | " + m.ref + " | " + TIME.format(m.time) + " | Yes | "
                                    + s.address + " | " + s.text + " | " + s.type + "<br>\n");
                        }
                    }
                }
                return reply.length() == 0 ? "2 | There are currently no sent scheduled messages" : reply.toString();
            default:
                return null;
        }
    }

    //The five date fields as a time, or null when they are not a date and time
    static LocalDateTime scheduled_time(Map<String, String> form) {
        try {
            return LocalDateTime.of(Integer.parseInt(form.get("scheduledyear")), Integer.parseInt(form.get("scheduledmonth")),
                    Integer.parseInt(form.get("scheduledday")), Integer.parseInt(form.get("scheduledhour")),
                    Integer.parseInt(form.get("scheduledminute")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String time_error(LocalDateTime time) {
        LocalDateTime now = LocalDateTime.now();
        if (time == null) {
            return "0 | Invalid Schedule Date/Time.";
        }
        if (time.isBefore(now.truncatedTo(ChronoUnit.MINUTES))) {
            return "0 | Scheduled Date/Time has passed";
        }
        if (time.isAfter(now.plusMonths(3))) {
            return "0 | Scheduled Date/Time is too far ahead. The Date/Time can only be three months ahead";
        }
        return null;
    }

    //Sends each pending schedule whose time has come to all of its numbers
    void send_due_schedules() {
        for (Schedule s : schedules) {
            if (s.sent == null && !s.time.isAfter(LocalDateTime.now())) {
                s.sent = new ArrayList<>();
                for (String number : s.numbers) {
                    if (deliver(s.account, number, s.text, s.sender).startsWith("1")) {
                        s.sent.add(messages.get(messages.size() - 1));
                    }
                }
            }
        }
    }
}
