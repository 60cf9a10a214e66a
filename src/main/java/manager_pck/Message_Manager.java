package manager_pck;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Keeps the history of sent messages in the table msg_history of a SQLite file in the working
 * directory.
 */
public class Message_Manager {

    private static final String DB_URL = "jdbc:sqlite:msg_history.db";

    //Creates the history table when it is missing
    public Message_Manager() throws SQLException {
        try (Connection conn = DriverManager.getConnection(DB_URL);
             Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS msg_history (ref_id TEXT, recipient TEXT, message TEXT, sender TEXT, sent_date TEXT)");
        }
    }

    //Adds one row for a message that the gateway accepted
    public void insert_msg_history(String ref_id, String recipient, String message, String sender, String date) throws SQLException {
        try (Connection conn = DriverManager.getConnection(DB_URL);
             PreparedStatement stmt = conn.prepareStatement("INSERT INTO msg_history (ref_id, recipient, message, sender, sent_date) VALUES (?, ?, ?, ?, ?)")) {
            stmt.setString(1, ref_id);
            stmt.setString(2, recipient);
            stmt.setString(3, message);
            stmt.setString(4, sender);
            stmt.setString(5, date);
            stmt.executeUpdate();
        }
    }
}
