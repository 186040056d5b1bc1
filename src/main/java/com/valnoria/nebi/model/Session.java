/*
 * Holds the current login as static fields shared by every screen and model, and maps each login
 * type to the number sent to the server.
 */
package com.valnoria.nebi.model;

public class Session {

    public static class Current {
        public static Customer Customer;
        public static Salesman Salesman;
        public static LoginType LoginType;
    }


    public enum LoginType
    {
        Customer(0),
        Salesman(1);

        private int type = 0;

        private LoginType(int type) {
            this.type = type;
        }

        public int getNumericType() {
            return type;
        }
    }

}
