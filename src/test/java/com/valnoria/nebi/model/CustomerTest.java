/*
 * Checks Customer's natural order and its three comparators on three customers whose names, codes
 * and cities each sort differently, so every order gives a distinct list.
 */
package com.valnoria.nebi.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomerTest {

    private static Customer customer(String name, String code, String city) {
        Customer c = new Customer();
        c.Name = name;
        c.Code = code;
        c.City = city;
        return c;
    }

    @Test
    public void ordersByNameCodeAndCity() {
        Customer a = customer("Anka", "C3", "Izmir");
        Customer b = customer("Beta", "C1", "Van");
        Customer c = customer("Cedre", "C2", "Bursa");
        List<Customer> list = new ArrayList<>(Arrays.asList(c, a, b));

        // The natural order matches NAME: Anka, Beta, Cedre. CODE gives C1, C2, C3, that is Beta,
        // Cedre, Anka. CITY gives Bursa, Izmir, Van, that is Cedre, Anka, Beta.
        Collections.sort(list);
        assertEquals(Arrays.asList(a, b, c), list);
        list.sort(Customer.Comparators.CODE);
        assertEquals(Arrays.asList(b, c, a), list);
        list.sort(Customer.Comparators.CITY);
        assertEquals(Arrays.asList(c, a, b), list);
        list.sort(Customer.Comparators.NAME);
        assertEquals(Arrays.asList(a, b, c), list);
    }
}
