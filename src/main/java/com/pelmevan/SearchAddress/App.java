/*
 * Prints a start message, then runs the address lookup and report.
 */
package com.pelmevan.SearchAddress;

import java.io.IOException;

public class App {

    public static void main(String[] args) throws IOException {
        System.out.println("Finding Address...\n");
        PlacesService.searchAddress();
    }
}
