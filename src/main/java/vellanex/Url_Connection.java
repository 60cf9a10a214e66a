/*
 * Talks to an HTTP SMS gateway whose base address is held in the gateway field. Each method
 * URL-encodes a form from its arguments and, except in validate, the account details of the User
 * returned by User.get_instance(). It writes that form as the request body to one script under the
 * base address and joins every reply line into one string. It then maps the pipe-separated reply,
 * whose first character is 1 for success or 0 or 2 for an error, onto a string, array, list, flag
 * or code for the caller. Multi-row replies are split on "<br>", and the two send methods record
 * each accepted row through Message_Manager. Some methods hold this instance's lock around the
 * exchange, which keeps those calls from overlapping on the same instance.
 */
package vellanex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import manager_pck.Message_Manager;

import user_pck.User;

/**
 * Apart from the gateway address, which is read when an instance is built, no field holds state.
 * Each call opens its own connection and builds its form from scratch, so no call depends on
 * another having run first.
 */
public class Url_Connection {

    // Base address of the gateway's API; the system property sms.gateway points it elsewhere.
    private String gateway = System.getProperty("sms.gateway", "https://smsgw.exetel.com.au/sendsms/");

    public Url_Connection() {

    }

    /**
     * Sends message to the recipient string and returns one of several results. It returns "ok"
     * for a success row and the matched error phrase for a status 0 or 2 row. It returns "" when
     * no row or phrase matches, and "error" plus the exception text if anything throws. Each
     * handled row overwrites the result, so the last row decides what is returned.
     */
    public String text_send(String message, String recipient) {

        String msg_result = "";
        String output = "";
        String url_result = null;
        // The username, password and sender are read from this User while the form is built, so
        // the values sent are those set before the call.
        User user = User.get_instance();

        try {
            // The lock covers only the request and the reading of the reply. Parsing and history
            // inserts run after it is released, so two sends on one instance never interleave
            // their network exchange.
            synchronized (this) {
                //We have to encode URL using URLEncode
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
                data += "&" + URLEncoder.encode("mobilenumber", "UTF-8") + "=" + URLEncoder.encode(recipient, "UTF-8"); //MUST HAVE <destination> - Mobile No for the SMS message
                data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8"); //MUST HAVE <message> - SMS message to be sent
                data += "&" + URLEncoder.encode("sender", "UTF-8") + "=" + URLEncoder.encode(user.getSender(), "UTF-8"); //MUST HAVE <sender> - Sender ID
                data += "&" + URLEncoder.encode("messagetype", "UTF-8") + "=" + URLEncoder.encode("Text", "UTF-8"); //MUST HAVE <messagetype> - the specific message type
                
                // The trailing '?' leaves an empty query string. The parameters travel in the
                // request body written below, not in the URL.
                URL url = new URL(gateway + "api_sms.php?");
                
                // openConnection does not reach the host yet. For HTTP(S) the connection is made
                // when the output stream is first requested.
                URLConnection conn = url.openConnection();
                // doOutput must be set before getOutputStream is called. For an HTTP(S)
                // connection, opening the output stream also turns the request into a POST.
                conn.setDoOutput(true);

//        Get the output writer
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

//        Write out the bytes of the content string to the stream
                writer.write(data);
                // Flushing pushes the form into the request before getInputStream sends it and
                // waits for the reply. The writer's default charset does not matter here, because
                // URL-encoded text is plain ASCII.
                writer.flush();


//        Get response data
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

//        Read the response
                while ((url_result = reader.readLine()) != null) {
                    // readLine strips line breaks, so reply lines are joined with nothing between
                    // them. Rows can then be told apart only by the "<br>" markers split on below.
                    msg_result += url_result;
                }
                /*
                 * 1 | [destination] | [exetelreference1] | [yourreference1] | [sendtimedate] <br>
                 * 1 | [destination] | [exetelreference2] | [yourreference2] | [sendtimedate] <br>
                 * 1 | [destination] | [exetelreference99] | [yourreference99] | [sendtimedate] <br>
                 * 0 | [errormessage]
                 * 2 | [errormessage]
                 */
                System.out.println(msg_result);

//        Close writer and reader
                writer.close();
                reader.close();
            }

            // One manager is created per call and reused for the history insert of every success
            // row.
            Message_Manager msg_man = new Message_Manager();
            // split drops trailing empty strings, so a reply ending in "<br>" gives no empty last
            // row. An empty reply still gives one empty string, and its charAt(0) throws, which
            // ends in the "error" result.
            String [] msg_arr = msg_result.split("<br>");
            for (int i = 0; i < msg_arr.length; i++) {
                String msg_str = msg_arr[i];
                // A row whose first character is not 1, 0 or 2, such as one starting with a space,
                // is skipped and leaves output as it was.
                if (msg_str.charAt(0) == '1') {
                    int msg_element_count =0;
                    // StringTokenizer skips empty fields, so "1||X" gives two tokens, not three,
                    // and every later index shifts down. Tokens keep any spaces found around the
                    // pipes.
                    StringTokenizer msg_elements_tokens = new StringTokenizer(msg_str, "|");
                    // countTokens is read before any token is consumed, so the array exactly fits
                    // the row.
                    String [] msg_element = new String[msg_elements_tokens.countTokens()];
                    while(msg_elements_tokens.hasMoreTokens())
                    {
                        msg_element[msg_element_count++] = msg_elements_tokens.nextToken();
                    }

                    // Field 0 is the status digit, field 1 the destination and field 2 the gateway
                    // reference. A row with fewer than three fields throws here. Rows already
                    // recorded stay recorded, and the method returns the "error" text.
                    String destination = msg_element[1];
                    String ref_id = msg_element[2];

                    // The history timestamp is the local time formatted by Date.toString(), not
                    // the send time the gateway gives in field 4.
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();

                    // One history row is written for each success row, keyed by the gateway
                    // reference that get_msg_status later takes.
                    msg_man.insert_msg_history(ref_id, destination, message, user.getSender(), date.toString());
                    // This is set per row, so "ok" is returned only if no later error row
                    // overwrites it.
                    output = "ok";

                } else if (msg_str.charAt(0) == '0') {
                    // This scans the whole reply, not only this row, and each match overwrites
                    // output, so the last matching token wins.
                    StringTokenizer check = new StringTokenizer(msg_result, "|");
                    while(check.hasMoreElements())
                    {
                        String temp = check.nextToken();
                        // Matching uses contains, so text around the phrase in the token still
                        // matches. Within one token the phrases are tried in the order listed, so
                        // the first that fits wins. An error whose text matches none of them
                        // leaves output unchanged.
                        if(temp.contains("Invalid mobile number list"))
                        {
                            output =  "Invalid mobile number list";
                        }
                        else if(temp.contains("Incorrect login name and/or password"))
                        {
                            output = "Incorrect login name and/or password";
                        }
                        else if(temp.contains("Invalid Destination Number"))
                        {
                            output = "Invalid Destination Number";
                        }
                        else if(temp.contains("Invalid sender"))
                        {
                            output = "Invalid sender";
                        }
                        else if(temp.contains("Insufficient Credit Amount"))
                        {
                            output =  "Insufficient Credit Amount";
                        }
                        else if(temp.contains("Invalid message"))
                        {
                            output = "Invalid message";
                        }
                    }
                } else if (msg_str.charAt(0) == '2') {
                    // Status 2 rows recognise a single phrase. Any other status-2 text leaves
                    // output at its previous value, which may be "" or "ok".
                    StringTokenizer check = new StringTokenizer(msg_result, "|");
                    while(check.hasMoreElements())
                    {
                        String temp = check.nextToken();
                        if(temp.contains("Unable to Send Message"))
                        {
                            output =  "Unable to Send Message";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception's class name and message follow "error" directly, giving for example
            // "errorjava.net.UnknownHostException: " plus the host. A caller can recognise a
            // failure by the "error" prefix.
            output = "error" + e.toString();
        }
        return output;
    }//End of normal text send


    /**
     * Looks up one sent message by its gateway reference and returns a four-slot array. A status-1
     * reply fills number, status, reason and last-update time. A status 0 or 2 reply puts a fixed
     * message in slot 0 and leaves slots 1 to 3 null. Any exception puts "error" in slot 0. No
     * lock is taken here.
     */
    public String [] get_msg_status(String exetel_reference_no)
    {
        // Slots that are never assigned stay null, so after an error a caller reading slots 1 to 3
        // gets null.
        String[] output_arr = new String[4];
        String result = "";
        String url_result = null;
        User user = User.get_instance();

        try
        {
            String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
            data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
            // The reference is the value text_send and sent_wap_message store as ref_id in the
            // message history.
            data += "&" + URLEncoder.encode("exetelreference", "UTF-8") + "=" + URLEncoder.encode(exetel_reference_no, "UTF-8");

            URL url = new URL(gateway + "api_sms_detail.php?");

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);

            //Get the output writer
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

            //Write out the bytes of the content string to the stream
            writer.write(data);
            writer.flush();

            //Get response data
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //Read the response
            while ((url_result = reader.readLine()) != null)
            {
                result += url_result;
            }
            /*
             * 1 | [exetelreference] | [destinationnumber] | [status] | [reason] | [lastupdatedatetime]|[lastupdatedatetimezoneoffset]
             * 0 | [errormessage]
             * 2 | [errormessage]
             */

            //Close writer and reader
            writer.close();
            reader.close();

            // An empty reply makes charAt throw, which lands in the catch and yields "error" in
            // slot 0.
            if(result.charAt(0) == '1')
            {
                // Delimiters are returned as tokens too; "N/A" values are skipped
                StringTokenizer msg_element = new StringTokenizer(result, "|", true);
                // The array is sized for every token, including the "N/A" ones that get skipped.
                // Skipping therefore leaves nulls at the end instead of overflowing the array.
                String [] temp_arr = new String [msg_element.countTokens()];

                int temp = 0;
                while(msg_element.hasMoreTokens())
                {
                    String value = msg_element.nextToken();
                    if (!value.equals("N/A"))
                    {
                        temp_arr[temp++] = value;
                    }
                }

                // With delimiters returned as tokens, values and "|" tokens alternate: "1|A|B"
                // yields 1, |, A, |, B. Tokens 4, 6, 8 and 10 are the number, the status, the
                // reason and the last update time. Each skipped "N/A" shifts every later entry
                // down by one.
                output_arr[0] = temp_arr[4];
                output_arr[1] = temp_arr[6];
                output_arr[2] = temp_arr[8];
                // A full reply has seven values and six pipes, 13 tokens in all. If the raw reply
                // has fewer than 11 tokens, this index throws and slot 0 becomes "error". If
                // skipped "N/A" values leave fewer kept tokens, the last slots read as null.
                output_arr[3] = temp_arr[10];
            }
            else if(result.charAt(0) == '0')
            {
                // Every status-0 reply is reported as a login failure, whatever error text follows
                // the digit.
                output_arr[0] = "Incorrect login name and/or password";
            }
            else if(result.charAt(0) == '2')
            {
                // Every status-2 reply is reported as "No results returned", whatever its text.
                output_arr[0] = "No results returned";
            }
        }
        catch(Exception e)
        {
            // Only slot 0 is overwritten. Slots 1 to 3 keep any values assigned before the throw.
            output_arr[0] = "error";
        }

        return output_arr;
    }//End of get message status


    /**
     * Returns the balance text for a status-1 reply and a fixed message for status 0 or 2. It
     * returns "error" if the request throws before anything is read, and "" for any other reply.
     * No lock is taken.
     */
    public String credit_check()
    {
        String url_result = null;
        String output = "";
        String result = "";
        User user = User.get_instance();
        try
        {
            String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
            data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password

            // This is the same script validate calls, but here the account details come from the
            // User instance.
            URL url = new URL(gateway + "api_sms_credit.php?");

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);

            //        Get the output writer
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

            //        Write out the bytes of the content string to the stream
            writer.write(data);
            writer.flush();


            //        Get response data
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //        Read the response
            while ((url_result = reader.readLine()) != null)
            {
                result += url_result;
            }

            /*
             * 1 | [credit_balance]
             * 0 | [errormessage]
             * 2 | Account is post-paid
             */

//        Close writer and reader
            writer.close();
            reader.close();
        }
        catch(Exception e)
        {
            // Parsing below still runs after a failure. With nothing read, result is empty, no
            // prefix matches, and "error" is returned.
            output = "error";
        }

        // startsWith, unlike the charAt(0) used elsewhere, does not throw on an empty reply.
        if (result.startsWith("1"))
        {
            StringTokenizer tokens = new StringTokenizer(result, "|");
            while (tokens.hasMoreTokens())
            {
                String element = tokens.nextToken();
                // The token after the first token containing "1" is returned. For "1|25.50" the
                // first token "1" matches and "25.50" is returned. If no token follows the match,
                // nextToken throws outside the try, and the exception reaches the caller.
                if (element.contains("1"))
                {
                    output = tokens.nextToken();
                    break;
                }

            }
        }
        else if (result.startsWith("0"))
        {
            output = "Incorrect login name and/or password";
        }
        else if (result.startsWith("2"))
        {
            output = "Account is post-paid";
        }

        return output;
    }//End of check remain credit


    /**
     * Checks the username and password passed in, not the User instance's, by calling the credit
     * script. It returns 1 when the reply starts with 1 or 2 and 0 when it starts with 0 or any
     * other character. It returns 2 when the host name cannot be resolved and 3 for any other
     * exception.
     */
    public int validate(String username, String password)
    {
        String url_result = null;
        String output = "";
        // The result starts at 0, so a reply beginning with an unrecognised character counts as a
        // rejected login.
        int result = 0;
        // Unlike text_send, this lock also covers parsing, so the instance is held for the whole
        // call.
        synchronized(this)
        {
            try
            {
                //We have to encode URL using URLEncode
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8"); //MUST HAVE <user> - Exetel SMS username
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password

                // The credit script serves as a login check. A status 1 or 2 answer shows the
                // account details were accepted.
                URL url = new URL(gateway + "api_sms_credit.php?");

                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);

//        Get the output writer
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

//        Write out the bytes of the content string to the stream
                writer.write(data);
                writer.flush();


//        Get response data
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

//        Read the response
                while ((url_result = reader.readLine()) != null)
                {
                    output += url_result;
                }

                /*
                 * 1 | [credit_balance]
                 * 0 | [errormessage]
                 * 2 | Account is post-paid
                 */

//        Close writer and reader
                writer.close();
                reader.close();

                // An empty reply makes charAt throw StringIndexOutOfBoundsException, which the
                // general catch below maps to 3.
                char first_digit = output.charAt(0);
                if(first_digit == '1' || first_digit == '2')
                {
                    result = 1;
                }
                else if(first_digit == '0')
                {
                    result = 0;
                }
            }
            catch (UnknownHostException e)
            {
                // This catch comes before the general one because UnknownHostException is also an
                // Exception. It lets a caller tell an unresolvable host, code 2, apart from other
                // failures, code 3.
                result = 2;
            }
            catch(Exception e)
            {
                result = 3;
            }
        }

        return result;
    }//End of validate method



    //Gets the messages in the inbox of the user's virtual number
    public ArrayList <String[]> get_virtual_inbox()
    {
        String result = "";
        String url_result = null;
        // Each entry is either a four-slot message array or a one-slot error array. Exceptions are
        // swallowed, so a failure returns whatever entries were added before it, often none.
        ArrayList <String[]> result_list = new ArrayList<String[]>();
        User user = User.get_instance();

        try {
            String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
            data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
            // The virtual number from the User instance selects whose inbox is read.
            data += "&" + URLEncoder.encode("mobilenumber", "UTF-8") + "=" + URLEncoder.encode(user.getVirtual_no(), "UTF-8"); //MUST HAVE <destination> - Mobile No for the SMS message

            URL url = new URL(gateway + "api_sms_mvn_inbox.php?");

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);

            //        Get the output writer
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

            //        Write out the bytes of the content string to the stream
            writer.write(data);
            writer.flush();


            //        Get response data
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //        Read the response
            while ((url_result = reader.readLine()) != null)
            {
                result += url_result;
            }
            /*
             * 1 | [sendtimedate1] | [sortdate1] | [source1] | [destination1] | [message1] | [yourreference1] <br>
             * 1 | [sendtimedate2] | [sortdate2] | [source2] | [destination2] | [message2] | [yourreference2] <br>
             * 1 | [sendtimedate99] | [sortdate99] | [source99] | [destination99] | [message99] | [yourreference99]<br>
             * 0 | [errormessage]
             * 2 | [errormessage]
             */

            //Close writer and reader
            writer.close();
            reader.close();


            // Rows are split on "<br>" as in text_send, and each recognised row becomes one list
            // entry in reply order.
            String[] msg_arr = result.split("<br>");
            for (int i = 0; i < msg_arr.length; i++)
            {
                String msg_str = msg_arr[i];
                if(msg_str.charAt(0) == '1')
                {
                    int msg_element_count =0;
                    StringTokenizer msg_elements_tokens = new StringTokenizer(msg_str, "|");
                    String [] msg_element = new String[msg_elements_tokens.countTokens()];

                    while(msg_elements_tokens.hasMoreTokens())
                    {
                        msg_element[msg_element_count++] = msg_elements_tokens.nextToken();

                    }
                    
                    // A row with fewer than seven fields throws here. The empty catch swallows it,
                    // and the entries added before it are returned.
                    String sender = msg_element[3];
                    String sent_date = msg_element[1];
                    String message = msg_element[5];
                    String ref_id = msg_element[6];

                    // Each data row becomes a 4-element array from fields 3, 1, 5 and 6 of the
                    // row. Field 0 is the status digit; fields 2 and 4 are dropped. Error rows are
                    // 1-element arrays, so callers tell the two kinds apart by length.
                    String [] output_arr = new String[4];
                    output_arr[0] = sender;
                    output_arr[1] = sent_date;
                    output_arr[2] = message;
                    output_arr[3] = ref_id;
                    result_list.add(output_arr);

                }
                else if(msg_str.charAt(0) == '0')
                {
                    // The whole reply is scanned, not just this row. If no phrase matches, slot 0
                    // stays null, so the entry is a one-slot array holding null.
                    StringTokenizer check = new StringTokenizer(result, "|");
                    String [] output_arr = new String[1];
                    while(check.hasMoreElements())
                    {
                        String temp = check.nextToken();

                        if(temp.contains("No results returned"))
                        {
                            output_arr[0] = "No results returned";
                        }
                        else if(temp.contains("Incorrect login name and/or password"))
                        {
                            output_arr[0] = "Incorrect login name and/or password";
                        }
                        else if(temp.contains("Mobile Virtual Number is disabled or does not belong to you"))
                        {
                            output_arr[0] = "Mobile Virtual Number is disabled or does not belong to you";
                        }
                    }

                    result_list.add(output_arr);
                }
                else if(msg_str.charAt(0) == '2')
                {
                    // This works like the status-0 branch but recognises one phrase. An unmatched
                    // status-2 reply adds a one-slot entry holding null.
                    StringTokenizer check = new StringTokenizer(result, "|");
                    String [] output_arr = new String[1];
                    while(check.hasMoreElements())
                    {
                        String temp = check.nextToken();

                        if(temp.contains("No results returned"))
                        {
                            output_arr[0] = "No results returned";
                        }
                    }
                    result_list.add(output_arr);
                }
            }
        }
        catch (Exception e)
        {

        }
        // An empty list comes from a failure before any entry was added, or from rows that start
        // with none of 1, 0 or 2. A "No results returned" reply arrives as a one-slot entry
        // instead.
        return result_list;
    }//End of get virtual inbox messages from exetel

    /**
     * Deletes one message, by id, from the inbox of the User's virtual number. It returns false
     * for a status 0 or 2 reply or any exception, including an empty reply. A status-1 reply, or
     * one starting with any other character, returns true because output starts as true.
     */
    public boolean remove_virtual_msg(String virtual_msg_id)
    {
        String url_result = null;
        String result = "";
        boolean output = true;
        User user = User.get_instance();

        try
        {
            synchronized(this)
            {
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
                data += "&" + URLEncoder.encode("mobilenumber", "UTF-8") + "=" + URLEncoder.encode(user.getVirtual_no(), "UTF-8");
                data += "&" + URLEncoder.encode("messageid", "UTF-8") + "=" + URLEncoder.encode(virtual_msg_id, "UTF-8");

                URL url = new URL(gateway + "api_sms_mvn_delete.php?");

                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);

                //Get the output writer
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

                //Write out the bytes of the content string to the stream
                writer.write(data);
                writer.flush();

                //Get response data
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                //Read the response
                while ((url_result = reader.readLine()) != null)
                {
                    result += url_result;
                }

                /*
                 *  1 | [destination]| [reference]
                 *  0 | [errormessage]
                 *  2 | [errormessage]
                 */

                //Close writer and reader
                writer.close();
                reader.close();

                if(result.charAt(0) == '0')
                {
                    output = false;
                }
                else if(result.charAt(0) == '2')
                {
                    output = false;
                }
            }
        }
        catch(Exception e)
        {
            output = false;
        }
        return output;
    }

     /**
      * Schedules one message to every recipient for the given date and time; each part is sent
      * exactly as the caller passed it. It returns "ok" for status 1, a matched phrase for status
      * 0 and "Failed" for status 2. Otherwise it returns "", which covers unmatched errors, other
      * replies and exceptions, because the catch is empty. Unlike text_send it writes no history.
      */
     public String schedule_sms_send(String message, ArrayList <String> recipients, String scheduledday, String scheduledmonth, String scheduledyear, String scheduledhour, String scheduledminute)
     {
        String url_result = null;
        String result = "";
        String output_st = "";
        User user = User.get_instance();

        String recipient_no = "";
        // Recipients are joined with commas and no trailing comma, so ["A", "B", "C"] becomes
        // "A,B,C". An empty list takes the else branch, and get(-1) then throws before the try, so
        // the exception reaches the caller.
        if(recipients.size() == 1)
        {
            recipient_no = recipients.get(0).toString();
        }
        else
        {
            for(int i = 0; i < recipients.size() - 1;i ++)
            {
                recipient_no += recipients.get(i).toString() + ",";
            }
            recipient_no += recipients.get(recipients.size() - 1);
        }

        try
        {
            synchronized(this)
            {
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
                data += "&" + URLEncoder.encode("mobilenumber", "UTF-8") + "=" + URLEncoder.encode(recipient_no, "UTF-8");
                data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");
                data += "&" + URLEncoder.encode("sender", "UTF-8") + "=" + URLEncoder.encode(user.getSender(), "UTF-8");
                data += "&" + URLEncoder.encode("messagetype", "UTF-8") + "=" + URLEncoder.encode("Text", "UTF-8"); //Text
                // requesttype selects the action on the shared schedule script. The methods below
                // send MODIFY, DELETE, ENQUIRE_PENDING and ENQUIRE_SENT to the same address.
                data += "&" + URLEncoder.encode("requesttype", "UTF-8") + "=" + URLEncoder.encode("ADD", "UTF-8"); //ADD
                // The method checks none of the date and time parts itself. Whatever the caller
                // passes is encoded and sent unchanged.
                data += "&" + URLEncoder.encode("scheduledday", "UTF-8") + "=" + URLEncoder.encode(scheduledday, "UTF-8"); //day of the month from 1 to 31
                data += "&" + URLEncoder.encode("scheduledmonth", "UTF-8") + "=" + URLEncoder.encode(scheduledmonth, "UTF-8"); // from 1 to 12
                data += "&" + URLEncoder.encode("scheduledyear", "UTF-8") + "=" + URLEncoder.encode(scheduledyear, "UTF-8");
                data += "&" + URLEncoder.encode("scheduledhour", "UTF-8") + "=" + URLEncoder.encode(scheduledhour, "UTF-8");//hour from 0 to 23
                data += "&" + URLEncoder.encode("scheduledminute", "UTF-8") + "=" + URLEncoder.encode(scheduledminute, "UTF-8"); //minute from 0 to 59

                URL url = new URL(gateway + "api_sms_schedule.php?");

                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);

                //Get the output writer
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

                //Write out the bytes of the content string to the stream
                writer.write(data);
                writer.flush();

                //Get response data
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                //Read the response
                while ((url_result = reader.readLine()) != null)
                {
                    result += url_result;
                }
                /*
                 * 1 | [scheduleid] | [sendtimedate]
                 * 0 | [errormessage]
                 * 2 | [errormessage]
                 */

                //Close writer and reader
                writer.close();
                reader.close();

                // Only the status digit is checked, and the schedule id in field 1 is discarded.
                // all_pending_schedule_msgs returns that id in slot 4.
                if(result.charAt(0) == '1')
                {
                    output_st = "ok";
                }
                else if(result.charAt(0) == '0')
                {
                        StringTokenizer check = new StringTokenizer(result, "|");
                        while(check.hasMoreElements())
                        {
                            String temp = check.nextToken();
                            if(temp.contains("Scheduled Date/Time has passed"))
                            {
                                output_st = "Scheduled Date/Time has passed";
                            }
                            else if(temp.contains("Incorrect login name and/or password"))
                            {
                                output_st = "Incorrect login name and/or password";
                            }
                            else if(temp.contains("Scheduled Date/Time is too far ahead. The Date/Time can only be three months ahead"))
                            {
                                output_st = "Scheduled Date/Time is too far ahead. The Date/Time can only be three months ahead";
                            }
                            else if(temp.contains("Invalid Schedule Date/Time."))
                            {
                                // The search text ends in a period but the returned text does not,
                                // so callers see "Invalid Schedule Date/Time" without the period.
                                output_st = "Invalid Schedule Date/Time";
                            }
                            else if(temp.contains("Invalid mobile number list"))
                            {
                                output_st = "Invalid mobile number list";
                            }
                            else if(temp.contains("Invalid message"))
                            {
                                output_st = "Invalid message";
                            }
                    }

                }
                else if(result.charAt(0) == '2')
                {
                    // The text of a status-2 reply is not inspected; every such reply becomes
                    // "Failed".
                    output_st = "Failed";

                }
            }
        }
        catch(Exception ex)
        {

        }

        return output_st;
    }

     /**
      * Moves an existing schedule to a new date and time. It returns the gateway's own text after
      * the status digit, for success or error alike, or "" if anything throws.
      */
     public String schedule_modify(String schedule_id, String scheduledday, String scheduledmonth, String scheduledyear, String scheduledhour, String scheduledminute)
     {
        String url_result = null;
        String result = "";
        String output_result = "";
        User user = User.get_instance();

        try
        {
            synchronized(this)
            {
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
                // The schedule id is the one all_pending_schedule_msgs returns in slot 4 of each
                // pending entry.
                data += "&" + URLEncoder.encode("scheduleid", "UTF-8") + "=" + URLEncoder.encode(schedule_id, "UTF-8");
                data += "&" + URLEncoder.encode("requesttype", "UTF-8") + "=" + URLEncoder.encode("MODIFY", "UTF-8"); //MODIFY
                data += "&" + URLEncoder.encode("scheduledday", "UTF-8") + "=" + URLEncoder.encode(scheduledday, "UTF-8"); //day of the month from 1 to 31
                data += "&" + URLEncoder.encode("scheduledmonth", "UTF-8") + "=" + URLEncoder.encode(scheduledmonth, "UTF-8");// from 1 to 12
                data += "&" + URLEncoder.encode("scheduledyear", "UTF-8") + "=" + URLEncoder.encode(scheduledyear, "UTF-8");
                data += "&" + URLEncoder.encode("scheduledhour", "UTF-8") + "=" + URLEncoder.encode(scheduledhour, "UTF-8");//hour from 0 to 23
                data += "&" + URLEncoder.encode("scheduledminute", "UTF-8") + "=" + URLEncoder.encode(scheduledminute, "UTF-8"); //minute from 0 to 59

                URL url = new URL(gateway + "api_sms_schedule.php?");

                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);

                //Get the output writer
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

                //Write out the bytes of the content string to the stream
                writer.write(data);
                writer.flush();


                //Get response data
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                //Read the response
                while ((url_result = reader.readLine()) != null)
                {
                    result += url_result;
                }


                /*
                 * 1 | Schedule has been modified.
                 * 0 | [errormessage]
                 * 2 | [errormessage]
                 */

                //Close writer and reader
                writer.close();
                reader.close();

                // Tokens are consumed in pairs and the second of each pair is kept, so "1|Schedule
                // has been modified." returns "Schedule has been modified.". An odd token count
                // makes the second nextToken throw. The catch then keeps the value from the
                // previous pair, or "" if there was none.
                StringTokenizer token = new StringTokenizer(result, "|");
                while(token.hasMoreTokens())
                {
                    token.nextToken();
                    output_result = token.nextToken();
                }
            }
        }
        catch(Exception ex)
        {

        }
        return output_result;
    }

    /**
     * Cancels a pending schedule by id. The reply is handled as in schedule_modify: the text after
     * the status digit is returned, or "" on any exception.
     */
    public String delete_schedule_msg(String schedule_id)
    {
        String url_result = null;
        String result = "";
        String output_result = "";
        User user = User.get_instance();

        try
        {
            synchronized(this)
            {
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
                data += "&" + URLEncoder.encode("scheduleid", "UTF-8") + "=" + URLEncoder.encode(schedule_id, "UTF-8");
                data += "&" + URLEncoder.encode("requesttype", "UTF-8") + "=" + URLEncoder.encode("DELETE", "UTF-8");

                URL url = new URL(gateway + "api_sms_schedule.php?");

                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);

                //Get the output writer
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

                //Write out the bytes of the content string to the stream
                writer.write(data);
                writer.flush();

                //Get response data
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                //Read the response
                while ((url_result = reader.readLine()) != null)
                {
                    result += url_result;
                }
                /*
                 * 1 | Schedule has been deleted.
                 * 0 | [errormessage]
                 * 2 | [errormessage]
                 */

                //Close writer and reader
                writer.close();
                reader.close();

                // The same pairwise scan as in schedule_modify: for a one-row reply this is the
                // text after the digit, and an odd token count stops at the previous pair's value.
                StringTokenizer token = new StringTokenizer(result, "|");
                while(token.hasMoreTokens())
                {
                    token.nextToken();
                    output_result = token.nextToken();
                }
            }
        }
        catch(Exception ex)
        {

        }

        return output_result;
    }

    /**
     * Lists pending scheduled messages as five-slot arrays, or one-slot arrays for status 0 or 2
     * rows. Exceptions are swallowed, and the entries gathered so far are returned.
     */
    public ArrayList <String[]> all_pending_schedule_msgs()
    {
        String url_result = null;
        String result = "";
        User user = User.get_instance();
        ArrayList <String[]> result_list = new ArrayList <String[]>();
        
        try
        {
            synchronized(this)
            {
                String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
                data += "&" + URLEncoder.encode("requesttype", "UTF-8") + "=" + URLEncoder.encode("ENQUIRE_PENDING", "UTF-8");

                URL url = new URL(gateway + "api_sms_schedule.php?");

                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);

                //Get the output writer
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

                //Write out the bytes of the content string to the stream
                writer.write(data);
                writer.flush();


                //Get response data
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                //Read the response
                while ((url_result = reader.readLine()) != null)
                {
                    result += url_result;
                }
                /*
                 * 1 | [scheduleid1] | [sendtimedate1] | [requestedbyapi1] | [requestbyip1] | [message1] | [messagetype1] <br>
                 * 1 | [scheduleid2] | [sendtimedate2] | [requestedbyapi2] | [requestbyip2] | [message2] | [messagetype2] <br>
                 * 1 | [scheduleid99] | [sendtimedate99] | [requestedbyapi99] | [requestbyip99] | [message99] | [messagetype99]
                 * 0 | [errormessage]
                 * 2 | [errormessage]
                 */

                //Close writer and reader
                writer.close();
                reader.close();

                // An empty reply yields one empty row whose charAt throws, so the method returns
                // an empty list.
                String [] msg_arr = result.split("<br>");
                for (int i = 0; i < msg_arr.length; i++)
                {
                    String msg_str = msg_arr[i];
                    if (msg_str.charAt(0) == '1')
                    {
                        int msg_element_count =0;
                        StringTokenizer msg_elements_tokens = new StringTokenizer(msg_str, "|");
                        String [] msg_element = new String[msg_elements_tokens.countTokens()];
                        while(msg_elements_tokens.hasMoreTokens())
                        {
                            msg_element[msg_element_count++] = msg_elements_tokens.nextToken();
                        }

                        // Field 1, the schedule id, goes to slot 4; fields 2, 3 and 4 go to slots
                        // 0, 1 and 3, and field 6 goes to slot 2. Field 5, listed as the message
                        // in the format above, is dropped. For example, "1|S|T|A|I|M|Y" becomes
                        // [T, A, Y, I, S]. A row with fewer than seven fields throws before it is
                        // added.
                        String [] output_arr = new String[5];
                        output_arr[4] = msg_element[1];
                        output_arr[0] = msg_element[2];
                        output_arr[1] = msg_element[3];
                        output_arr[3] = msg_element[4];
                        output_arr[2] = msg_element[6];
                        result_list.add(output_arr);
                    }
                    else if (msg_str.charAt(0) == '0')
                    {
                        // Tokens are read in pairs and only the second of each pair is tested; for
                        // "0|Incorrect login name and/or password" that second token is the
                        // message. An odd token count throws on the second nextToken before the
                        // entry is added, and the method then returns what it has.
                        StringTokenizer check = new StringTokenizer(result, "|");
                        String [] output_arr = new String[1];
                        while(check.hasMoreElements())
                        {
                            check.nextToken();
                            String temp = check.nextToken();
                            {
                                if(temp.contains("Incorrect login name and/or password"))
                                {
                                    output_arr[0] = "Incorrect login name and/or password";
                                }
                            }
                        }
                        result_list.add(output_arr);
                       
                    }
                    else if (msg_str.charAt(0) == '2')
                    {
                        // This uses the same pairwise scan as the status-0 branch. A reply saying
                        // there are no pending messages gives one one-slot entry holding that
                        // text.
                        StringTokenizer check = new StringTokenizer(result, "|");
                        String [] output_arr = new String[1];
                        while(check.hasMoreElements())
                        {
                            check.nextToken();
                            String temp = check.nextToken();
                            if(temp.contains("There are currently no pending scheduled messages"))
                            {
                                output_arr[0] = "There are currently no pending scheduled messages";
                            }

                        }
                        result_list.add(output_arr);
                    }
                }
            }
        }
        catch(Exception ex)
        {

        }

        return result_list;
    }

    /**
     * Lists sent scheduled messages as seven-slot arrays. Error entries and exceptions are handled
     * as in all_pending_schedule_msgs, but this method takes no lock.
     */
    public ArrayList <String[]> all_sent_schedule_msg()
    {
        String url_result = null;
        String result = "";
        User user = User.get_instance();
        ArrayList <String[]> result_list = new ArrayList <String[]> ();
        try
        {
            String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
            data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
            data += "&" + URLEncoder.encode("requesttype", "UTF-8") + "=" + URLEncoder.encode("ENQUIRE_SENT", "UTF-8");

            URL url = new URL(gateway + "api_sms_schedule.php?");

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);

            //Get the output writer
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

            //Write out the bytes of the content string to the stream
            writer.write(data);
            writer.flush();

            //Get response data
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //Read the response
            while ((url_result = reader.readLine()) != null)
            {
                result += url_result;
            }
            /*
             * 1 | [scheduleid1] | [exetelreference1]| [sendtimedate1] | [requestedbyapi1] | [requestbyip1] | [message1] | [messagetype1] <br>
             * 1 | [scheduleid2] |  [exetelreference1] | [sendtimedate2] | [requestedbyapi2] | [requestbyip2] | [message2] | [messagetype2] <br>
             * 1 | [scheduleid99] | [exetelreference1] | [sendtimedate99] | [requestedbyapi99] | [requestbyip99] | [message99] | [messagetype99]
             * 0 | [errormessage]
             * 2 | [errormessage]
             */

            //Close writer and reader
            writer.close();
            reader.close();


            String [] msg_arr = result.split("<br>");

            for (int i = 0; i < msg_arr.length; i++)
            {
                String msg_str = msg_arr[i];
                if (msg_str.charAt(0) == '1')
                {
                    int msg_element_count =0;
                    StringTokenizer msg_elements_tokens = new StringTokenizer(msg_str, "|");
                    String [] msg_element = new String[msg_elements_tokens.countTokens()];
                    while(msg_elements_tokens.hasMoreTokens())
                    {
                        msg_element[msg_element_count++] = msg_elements_tokens.nextToken();
                    }

                    // Slots 0 to 3 take fields 1 to 4, slots 4 and 5 take fields 6 and 7, and slot
                    // 6 takes field 5. A row too short for these indexes throws, and the catch
                    // returns the rows gathered so far.
                    String [] output_arr = new String[7];
                    // For example, "1|S|R|T|A|I|M|Y" becomes [S, R, T, A, M, Y, I], with field 5
                    // moved to the last slot.
                    output_arr[0] = msg_element[1];
                    output_arr[1] = msg_element[2];
                    output_arr[2] = msg_element[3];
                    output_arr[3] = msg_element[4];
                    output_arr[4] = msg_element[6];
                    output_arr[5] = msg_element[7];
                    output_arr[6] = msg_element[5];

                    result_list.add(output_arr);
                }
                else if (msg_str.charAt(0) == '0')
                {
                    // Tokens are read in pairs and the second of each is tested, as for pending
                    // schedules. An odd token count throws before this entry is added.
                    StringTokenizer check = new StringTokenizer(result, "|");
                    String [] output_arr = new String[1];
                    while(check.hasMoreElements())
                    {
                        check.nextToken();
                        String temp = check.nextToken();
                        {
                            if(temp.contains("Incorrect login name and/or password"))
                            {
                                output_arr[0] = "Incorrect login name and/or password";
                            }
                        }
                    }
                    result_list.add(output_arr);
                }
                else if (msg_str.charAt(0) == '2')
                {
                        // A status-2 reply saying nothing has been sent gives one one-slot entry
                        // holding that text; any other status-2 text leaves the slot null.
                        StringTokenizer check = new StringTokenizer(result, "|");
                        String [] output_arr = new String[1];
                        while(check.hasMoreElements())
                        {
                            check.nextToken();
                            String temp = check.nextToken();
                            if(temp.contains("There are currently no sent scheduled messages"))
                            {
                                output_arr[0] = "There are currently no sent scheduled messages";
                            }

                        }
                        result_list.add(output_arr);
                }
            }
        }
        catch(Exception ex)
        {

        }
        return result_list;
    }

    //This method is used sending WAP(push messages);
    public String sent_wap_message(String msg_url, String caption, ArrayList <String> recipients)
    {
        // Sends a WAP push link with a caption to all recipients in one request. It then parses
        // the reply as text_send does and returns the same kinds of result. No lock is taken.
        String result = "";
        String url_result = null;
        String recipient_no = "";
        String output = "";
        // Recipients are joined with commas as in schedule_sms_send. An empty list throws before
        // the try, so the exception reaches the caller.
        if(recipients.size() == 1)
        {
            recipient_no = recipients.get(0).toString();
        }
        else
        {
            for(int i = 0; i < recipients.size() - 1;i ++)
            {
                recipient_no += recipients.get(i).toString() + ",";
            }
            recipient_no += recipients.get(recipients.size() - 1);
        }
        User user = User.get_instance();

        try
        {
            //We have to encode URL using URLEncode
            String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user.getUsername(), "UTF-8"); //MUST HAVE <user> - Exetel SMS username
            data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(user.getPassword(), "UTF-8"); //MUST HAVE <pwd> - Exetel SMS password
            data += "&" + URLEncoder.encode("mobilenumber", "UTF-8") + "=" + URLEncoder.encode(recipient_no, "UTF-8"); //MUST HAVE <destination> - Mobile No for the SMS message
            data += "&" + URLEncoder.encode("sender", "UTF-8") + "=" + URLEncoder.encode(user.getSender(), "UTF-8");
            data += "&" + URLEncoder.encode("description", "UTF-8") + "=" + URLEncoder.encode(caption, "UTF-8");
            // The link is form-encoded like every other value, so its own '?', '&' and '=' arrive
            // intact as a single parameter.
            data += "&" + URLEncoder.encode("url", "UTF-8") + "=" + URLEncoder.encode(msg_url, "UTF-8");

            
            URL url = new URL(gateway + "api_sms_WAP.php?");

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);

            //        Get the output writer
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

            //        Write out the bytes of the content string to the stream
            writer.write(data);
            writer.flush();


            //        Get response data
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //        Read the response
            while ((url_result = reader.readLine()) != null) {
                result += url_result;
            }

            //        Close writer and reader
            writer.close();
            reader.close();

            Message_Manager msg_man = new Message_Manager();
            // Each success row adds a history entry, so a reply for three recipients records three
            // entries, one per destination.
            String [] msg_arr = result.split("<br>");
            for (int i = 0; i < msg_arr.length; i++) {
                String msg_str = msg_arr[i];
                if (msg_str.charAt(0) == '1') {

                    int msg_element_count =0;
                    StringTokenizer msg_elements_tokens = new StringTokenizer(msg_str, "|");
                    String [] msg_element = new String[msg_elements_tokens.countTokens()];
                    while(msg_elements_tokens.hasMoreTokens())
                    {
                        msg_element[msg_element_count++] = msg_elements_tokens.nextToken();
                    }

                    String destination = msg_element[1];
                    String ref_id = msg_element[2];

                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();

                    // The history stores the caption with a prefix, not the link; a caption "Menu"
                    // is stored as "WAP Message - Menu".
                    msg_man.insert_msg_history(ref_id, destination, "WAP Message - " + caption, user.getSender(), date.toString());
                    output = "ok";

                } else if (msg_str.charAt(0) == '0') {
                    // The whole reply is scanned, as in text_send, so the last matching phrase in
                    // any row wins.
                    StringTokenizer check = new StringTokenizer(result, "|");
                    while(check.hasMoreElements())
                    {
                        String temp = check.nextToken();
                        if(temp.contains("Invalid mobile number list"))
                        {
                            output =  "Invalid mobile number list";
                        }
                        else if(temp.contains("Incorrect login name and/or password"))
                        {
                            output = "Incorrect login name and/or password";
                        }
                        else if(temp.contains("Invalid Destination Number"))
                        {
                            output = "Invalid Destination Number";
                        }
                        else if(temp.contains("Invalid sender"))
                        {
                            output = "Invalid sender";
                        }
                        else if(temp.contains("Insufficient Credit Amount"))
                        {
                            output =  "Insufficient Credit Amount";
                        }
                        else if(temp.contains("Invalid message"))
                        {
                            output = "Invalid message";
                        }
                    }
                } else if (msg_str.charAt(0) == '2') {
                    StringTokenizer check = new StringTokenizer(result, "|");
                    while(check.hasMoreElements())
                    {
                        String temp = check.nextToken();
                        if(temp.contains("Unable to Send Message"))
                        {
                            output =  "Unable to Send Message";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure produces "error" followed by the exception text, the same form text_send
            // returns. History entries written before the throw remain.
            output = "error" + e.toString();
        }
        return output;
    }
}//End of Url_Connection class
