/*
 * Holds one user's phone, password, token and id, and saves them to and loads them from a user.txt
 * file in a given directory. SaveToSdCard writes the four values in that order, each followed by
 * line breaks. LoadUserInfo reads back the non-empty lines and assigns them only when exactly four
 * are found.
 */
package com.seltario.abuding;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    public String m_phoneNum;
    public String m_password;
    public String m_token;
    public int m_user_id;

    MyApplication m_app;

    /**
     * The default user has empty strings and id -1; RegisterActivity creates one before filling in
     * phone and password.
     */
    public UserInfo()
    {
        m_phoneNum = "";
        m_password = "";
        m_token = "";
        m_user_id = -1;
    }
    /**
     * Token and id start at the same defaults as above; only this constructor sets m_app.
     */
    public UserInfo(String phone_num, String password, MyApplication app)
    {
        m_token = "";
        m_user_id = -1;
        try {

            m_app = app;
            m_phoneNum = phone_num;
            m_password = password;

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty lines are skipped, so the blank lines SaveToSdCard writes between values are not
     * counted. A missing file, a count other than four, or a read error leaves every field as it
     * was. A non-numeric fourth line makes parseInt throw after the three strings have already
     * been assigned.
     */
    public void LoadUserInfo(String dir)
    {
        try {


            String fileName = dir + "/user.txt";
            File pf = new File(fileName);

            if (!pf.exists())
            {
                return;
            }

            List<String> all_string = new ArrayList<String>();

            try {
                File file = new File(fileName);
                InputStream instream = new FileInputStream(file);

                InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    if (!line.isEmpty())
                        all_string.add(line);
                }
                instream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (all_string.size() != 4)
            {
                return;
            }

            m_phoneNum = all_string.get(0);
            m_password = all_string.get(1);
            m_token = all_string.get(2);
            m_user_id =  Integer.parseInt(all_string.get(3));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each value is followed by "\r\n" and then newLine, which leaves a blank line after each
     * value that LoadUserInfo skips. An empty value, such as a token that is not yet set, writes
     * only line breaks, so the file then holds three non-empty lines and LoadUserInfo leaves the
     * fields unchanged.
     */
    public void SaveToSdCard(String dir)
    {
        try{



            String fileName = dir + "/user.txt";
            File pf = new File(fileName);
            if (pf.exists())
                pf.delete();

            FileWriter fw = new FileWriter(fileName);
            BufferedWriter handle = new BufferedWriter(fw);

            handle.write(m_phoneNum);
            handle.write("\r\n");
            handle.newLine();
            handle.write(m_password);
            handle.write("\r\n");
            handle.newLine();
            handle.write(m_token);
            handle.write("\r\n");
            handle.newLine();
            handle.write("" + m_user_id);
            handle.write("\r\n");
            handle.newLine();

            handle.close();

            fw.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
