/*
 * Plain fields of the user record nested in a customer login reply. Its Id identifies a customer
 * for the licence and session calls.
 */
package com.valnoria.nebi.model;

public class Users {
    public int Id;
    public String Code;
    public String Name;
    public int Statu;
    public int CustomerId;
    public String PassWord;
    public String Tel;
    public String Gsm;
    public String Mail;
    public int Type;
}
