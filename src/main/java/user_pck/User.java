/*
 * Holds the username, password, sender and virtual number in one shared, lazily created instance.
 * Send_Example and the tests fill it through the setters once an account is known.
 */
package user_pck;

/**
 * The signed-in user. One shared instance holds the settings that every gateway call reads.
 */
public class User {

    private static User instance = null;

    /**
     * The fields start empty rather than null, so each getter returns an empty string until its
     * setter runs.
     */
    private String username = "";
    private String password = "";
    private String sender = "";
    private String virtual_no = "";

    private User() {

    }

    /**
     * The method is synchronized so that first calls on two threads cannot build two instances.
     * After that, the instance is never replaced.
     */
    public static synchronized User get_instance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getVirtual_no() {
        return virtual_no;
    }

    public void setVirtual_no(String virtual_no) {
        this.virtual_no = virtual_no;
    }
}
