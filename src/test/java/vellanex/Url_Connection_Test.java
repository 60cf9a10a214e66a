/*
 * Starts one Sms_Gateway HTTP server on a free port with accounts from a temporary file, and aims
 * a shared Url_Connection at it through the sms.gateway system property. Each test fills the
 * shared User with sign_in, calls one Url_Connection method and checks the result, and sends are
 * also looked up in msg_history.db. The server, the connection, User and that table are shared by
 * all tests, so tests keep apart through separate accounts or unique texts.
 */
package vellanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;
import gateway.Sms_Gateway;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import user_pck.User;

/**
 * Runs each job of Url_Connection against the gateway stand-in, started on a free port.
 */
class Url_Connection_Test {

    /**
     * OWN_NUMBER is ann's virtual number in the accounts file, so a text to it lands in her inbox.
     * OTHER_NUMBER belongs to no account.
     */
    static final String OWN_NUMBER = "61400000001";
    static final String OTHER_NUMBER = "61400000002";

    static HttpServer server;
    static String gateway;
    static Url_Connection connection;

    @BeforeAll
    static void start_gateway(@TempDir Path dir) throws Exception {
        Path accounts = dir.resolve("accounts.txt");
        // Each account has its own case: ann has 50 credits and a virtual number, post has no
        // credit count, and broke has none. sam and tim each serve a single schedule test, so
        // their lists hold only what that test adds.
        Files.writeString(accounts, "ann pw 50 " + OWN_NUMBER + "\npost pw postpaid\nbroke pw 0\nsam pw 50\ntim pw 50\n");
        server = Sms_Gateway.start(0, accounts);
        gateway = "http://localhost:" + server.getAddress().getPort() + "/sendsms/";
        System.setProperty("sms.gateway", gateway);
        connection = new Url_Connection();
    }

    @AfterAll
    static void stop_gateway() {
        server.stop(0);
    }

    //Keeps the account in User as a caller does after validate
    static void sign_in(String username, String password) {
        User user = User.get_instance();
        user.setUsername(username);
        user.setPassword(password);
        user.setSender("Tester");
        // Only ann gets a virtual number. All four fields are set each time because User is one
        // shared object that keeps whatever the previous test left.
        user.setVirtual_no(username.equals("ann") ? OWN_NUMBER : "");
    }

    //The ref_id and recipient of each history row with this message
    static List<String[]> history(String message) throws Exception {
        List<String[]> rows = new ArrayList<>();
        // The test reads the msg_history.db that Message_Manager keeps in the working directory.
        // The file outlives a run, which is why the tests search by unique text.
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:msg_history.db");
             PreparedStatement stmt = conn.prepareStatement("SELECT ref_id, recipient FROM msg_history WHERE message = ?")) {
            stmt.setString(1, message);
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                rows.add(new String[] {result.getString(1).trim(), result.getString(2).trim()});
            }
        }
        return rows;
    }

    //A Url_Connection that talks to another port of this machine than the stand-in's
    static Url_Connection connection_to(int port) {
        // The address is swapped only around the constructor and is restored at once, so the
        // shared connection and later ones keep using the Sms_Gateway server.
        System.setProperty("sms.gateway", "http://localhost:" + port + "/sendsms/");
        Url_Connection other = new Url_Connection();
        System.setProperty("sms.gateway", gateway);
        return other;
    }

    static String schedule(String message, LocalDateTime time) {
        // The time is split into day, month, year, hour and minute strings. Seconds are dropped,
        // so the schedule falls at the start of that minute.
        return connection.schedule_sms_send(message, new ArrayList<>(List.of(OTHER_NUMBER)), "" + time.getDayOfMonth(),
                "" + time.getMonthValue(), "" + time.getYear(), "" + time.getHour(), "" + time.getMinute());
    }

    static String unique(String text) {
        // The System.nanoTime suffix keeps the text distinct from rows of earlier tests and runs.
        return text + " " + System.nanoTime();
    }

    @Test
    void validate_checks_the_password_and_the_gateway() throws Exception {
        assertEquals(1, connection.validate("ann", "pw"));
        assertEquals(0, connection.validate("ann", "wrong"));

        // The port is taken and its socket closed again, leaving a port where nothing listens.
        // Here validate must give 3, not 0, which tells an unreachable gateway apart from a wrong
        // password.
        int closed_port;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed_port = socket.getLocalPort();
        }
        assertEquals(3, connection_to(closed_port).validate("ann", "pw"));
    }

    @Test
    void credit_check_counts_down_and_knows_post_paid() {
        sign_in("ann", "pw");
        // The credit is read just before the send, so the check holds whatever earlier tests spent
        // on ann.
        int before = Integer.parseInt(connection.credit_check().trim());
        assertEquals("ok", connection.text_send("credit", OTHER_NUMBER));
        assertEquals(before - 1, Integer.parseInt(connection.credit_check().trim()));

        sign_in("post", "pw");
        assertEquals("Account is post-paid", connection.credit_check());
    }

    @Test
    void text_send_keeps_history() throws Exception {
        sign_in("ann", "pw");
        String text = unique("hello");
        assertEquals("ok", connection.text_send(text, OTHER_NUMBER));
        List<String[]> rows = history(text);
        assertEquals(1, rows.size());
        assertEquals(OTHER_NUMBER, rows.get(0)[1]);
    }

    @Test
    void text_send_reports_gateway_errors() {
        sign_in("ann", "pw");
        // Each call trips one check: an empty text, a number with letters, a credit of 0, and a
        // wrong password. The sender is Tester, so the sender check passes first.
        assertEquals("Invalid message", connection.text_send("", OTHER_NUMBER));
        assertEquals("Invalid Destination Number", connection.text_send("hello", "0412abc"));
        sign_in("broke", "pw");
        assertEquals("Insufficient Credit Amount", connection.text_send("hello", OTHER_NUMBER));
        sign_in("ann", "wrong");
        assertEquals("Incorrect login name and/or password", connection.text_send("hello", OTHER_NUMBER));
    }

    @Test
    void send_errors_in_a_last_row_without_a_row_marker_are_reported() throws Exception {
        // A one-element array lets the handler lambda read a reply that the test changes after the
        // server starts.
        String[] reply = new String[1];
        HttpServer fixed = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path gets the bare reply, without the <br> and newline that Sms_Gateway puts after
        // each sent row.
        fixed.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        Url_Connection lone = connection_to(fixed.getAddress().getPort());
        try {
            sign_in("ann", "pw");
            reply[0] = "0 | Insufficient Credit Amount";
            assertEquals("Insufficient Credit Amount", lone.text_send("hello", OTHER_NUMBER));
            reply[0] = "2 | Unable to Send Message";
            assertEquals("Unable to Send Message", lone.text_send("hello", OTHER_NUMBER));
            reply[0] = "0 | Invalid Destination Number";
            assertEquals("Invalid Destination Number", lone.sent_wap_message("http://example.com/menu", "Menu",
                    new ArrayList<>(List.of(OTHER_NUMBER))));
        } finally {
            fixed.stop(0);
        }
    }

    @Test
    void get_msg_status_finds_a_sent_message() throws Exception {
        sign_in("ann", "pw");
        String text = unique("status");
        assertEquals("ok", connection.text_send(text, OTHER_NUMBER));
        // The ref_id comes from history. The status is Sent, not Delivered, because OTHER_NUMBER
        // has no inbox on this gateway.
        String[] status = connection.get_msg_status(history(text).get(0)[0]);
        assertEquals(OTHER_NUMBER, status[0].trim());
        assertEquals("Sent", status[1].trim());

        assertEquals("No results returned", connection.get_msg_status("999999")[0]);
    }

    @Test
    void virtual_inbox_lists_a_text_that_remove_virtual_msg_deletes() {
        sign_in("ann", "pw");
        String text = unique("to myself");
        assertEquals("ok", connection.text_send(text, OWN_NUMBER));
        // Filtering on four fields and this unique text skips rows of other shapes, such as a
        // one-field error row, and texts from other tests.
        String[] row = connection.get_virtual_inbox().stream().filter(r -> r.length == 4 && r[2].trim().equals(text))
                .findFirst().orElseThrow();
        assertEquals("Tester", row[0].trim());

        assertTrue(connection.remove_virtual_msg(row[3]));
        // gone now, so the same id is unknown to the inbox
        assertFalse(connection.remove_virtual_msg(row[3]));
    }

    @Test
    void virtual_inbox_of_another_number_is_refused() {
        sign_in("ann", "pw");
        // This is set after sign_in, so ann asks for a number that is not hers.
        User.get_instance().setVirtual_no(OTHER_NUMBER);
        assertEquals("Mobile Virtual Number is disabled or does not belong to you", connection.get_virtual_inbox().get(0)[0]);
    }

    @Test
    void sent_wap_message_keeps_the_gateway_reference() throws Exception {
        sign_in("ann", "pw");
        String caption = unique("Menu");
        assertEquals("ok", connection.sent_wap_message("http://example.com/menu", caption,
                new ArrayList<>(List.of(OTHER_NUMBER, OWN_NUMBER))));
        // History keeps the WAP caption under a prefix, with one row per recipient.
        List<String[]> rows = history("WAP Message - " + caption);
        assertEquals(2, rows.size());
        for (String[] row : rows) {
            // Each stored ref_id must look up a message to that row's own recipient, so no
            // reference was swapped between numbers.
            assertEquals(row[1], connection.get_msg_status(row[0])[0].trim());
        }
    }

    @Test
    void schedule_sms_send_refuses_a_past_time() {
        sign_in("ann", "pw");
        assertEquals("ok", schedule("tomorrow", LocalDateTime.now().plusDays(1)));
        assertEquals("Scheduled Date/Time has passed", schedule("yesterday", LocalDateTime.now().minusDays(1)));
    }

    @Test
    void pending_schedule_is_modified_then_deleted() {
        // Only this test schedules for sam, so get(0) is the schedule just added.
        sign_in("sam", "pw");
        assertEquals("ok", schedule("pending", LocalDateTime.now().plusDays(1)));
        String[] row = connection.all_pending_schedule_msgs().get(0);
        String schedule_id = row[4].trim();

        // Seconds and nanos are zeroed because a schedule carries only minutes and the gateway
        // shows :00 seconds, so the formatted text can match.
        LocalDateTime moved = LocalDateTime.now().plusDays(2).withSecond(0).withNano(0);
        // The expected text keeps the space that follows the bar in the gateway's reply.
        assertEquals(" Schedule has been modified.", connection.schedule_modify(schedule_id, "" + moved.getDayOfMonth(),
                "" + moved.getMonthValue(), "" + moved.getYear(), "" + moved.getHour(), "" + moved.getMinute()));
        row = connection.all_pending_schedule_msgs().get(0);
        assertEquals(schedule_id, row[4].trim());
        assertEquals(moved.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")), row[0].trim());

        assertEquals(" Schedule has been deleted.", connection.delete_schedule_msg(schedule_id));
        assertEquals("There are currently no pending scheduled messages", connection.all_pending_schedule_msgs().get(0)[0]);
    }

    @Test
    void all_sent_schedule_msg_lists_a_schedule_once_sent() {
        sign_in("tim", "pw");
        assertEquals("There are currently no sent scheduled messages", connection.all_sent_schedule_msg().get(0)[0]);

        // A schedule for the current minute is due at once, and the gateway sends due schedules
        // before handling each request. The list call below therefore finds it sent.
        String result = schedule("now", LocalDateTime.now());
        // The gateway refuses a minute before its own current minute, so a call that crosses into
        // the next minute is tried once more.
        if (result.equals("Scheduled Date/Time has passed")) {
            // the minute turned on the way
            result = schedule("now", LocalDateTime.now());
        }
        assertEquals("ok", result);
        String[] row = connection.all_sent_schedule_msg().get(0);
        assertEquals(7, row.length);
        assertEquals("now", row[4].trim());
    }

    @Test
    void schedule_lists_report_a_wrong_password() {
        sign_in("ann", "wrong");
        // Both lists carry the login error in the first field of their first row.
        assertEquals("Incorrect login name and/or password", connection.all_pending_schedule_msgs().get(0)[0]);
        assertEquals("Incorrect login name and/or password", connection.all_sent_schedule_msg().get(0)[0]);
    }
}
