/*
 * Customer record parsed from the remote login reply, with comparators that sort customers by
 * name, code or city.
 */
package com.valnoria.nebi.model;

import com.valnoria.nebi.model.DAL.DataAccess;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Comparator;

public class Customer extends DataAccess implements Serializable, Comparable<Customer> {
    public int Id;
    public String Name;
    public String Code;
    public String City;
    public Users Users;


    /**
     * Gson maps the reply onto the public fields. A parse exception is swallowed and gives null,
     * and Gson also returns null for an empty reply.
     */
    public static Customer Login(String code, String userCode, String password) {
        String receivedJson = getDAL().getCustomerLogin(code, userCode, password);

        Customer customer = null;

        try {
            Gson gson = new Gson();
            customer = gson.fromJson(receivedJson, Customer.class);
        }
        catch (Exception ignored)
        {}

        return customer;
    }


    @Override
    public int compareTo(Customer another) {
        // Natural ordering delegates to NAME, so sorting a list of customers orders them by name.
        return Comparators.NAME.compare(this,another);
    }


    public static class Comparators {
        public static Comparator<Customer> NAME = new Comparator<Customer>() {
            @Override
            public int compare(Customer o1, Customer o2) {
                return o1.Name.compareTo(o2.Name);
            }
        };

        public static Comparator<Customer> CODE = new Comparator<Customer>() {
            @Override
            public int compare(Customer o1, Customer o2) {
                return o1.Code.compareTo(o2.Code);
            }
        };

        public static Comparator<Customer> CITY = new Comparator<Customer>() {
            @Override
            public int compare(Customer o1, Customer o2) {
                return o1.City.compareTo(o2.City);
            }
        };
    }
}
