/*
 * Salesman record parsed from the remote login reply, plus a lookup of the session string used to
 * open the portal. Both calls return null when the reply cannot be parsed.
 */
package com.valnoria.nebi.model;

import com.valnoria.nebi.model.DAL.DataAccess;
import com.google.gson.Gson;

import java.io.Serializable;

public class Salesman extends DataAccess implements Serializable {

    public int Id;
    public String Name;
    public String Code;
    public Boolean CustomerType;



    public static Salesman Login(String code, String password) {
        String receivedJson = getDAL().getSalesmanLogin(code, password);

        Salesman salesman = null;

        try {
            Gson gson = new Gson();
            salesman = gson.fromJson(receivedJson, Salesman.class);
        }
        catch (Exception ignored)
        {}

        return salesman;
    }

    public static String GetSession(int id, int type, int tno) {
        String receivedJson = getDAL().getSession(id, type, tno);

        String session = null;

        try {
            Gson gson = new Gson();
            // The reply is read as a JSON string literal, so Gson strips the quotes and escapes.
            session = gson.fromJson(receivedJson, String.class);
        }
        catch (Exception ignored)
        {}

        return session;
    }
}
