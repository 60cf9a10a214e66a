package example;

import user_pck.User;
import vellanex.Url_Connection;

/**
 * A caller's use of the client: checks the account, keeps it in User, sends a text to another
 * number and one to its own virtual number, then prints the credit left and the virtual inbox.
 * Arguments: username password sender virtual_number other_number
 */
public class Send_Example {

    public static void main(String[] args) {
        Url_Connection connection = new Url_Connection();
        int valid = connection.validate(args[0], args[1]);
        System.out.println("validate: " + valid);
        if (valid != 1) {
            return;
        }

        User user = User.get_instance();
        user.setUsername(args[0]);
        user.setPassword(args[1]);
        user.setSender(args[2]);
        user.setVirtual_no(args[3]);

        System.out.println("text to " + args[4] + ": " + connection.text_send("Hello from the example", args[4]));
        System.out.println("text to " + args[3] + ": " + connection.text_send("A note to my own inbox", args[3]));
        System.out.println("credit left: " + connection.credit_check());
        for (String[] row : connection.get_virtual_inbox()) {
            System.out.println("inbox: " + String.join(" |", row));
        }
    }
}
