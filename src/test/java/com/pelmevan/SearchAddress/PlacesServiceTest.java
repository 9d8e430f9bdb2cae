/*
 * Checks that a KML file of placemarks becomes a Word table with one geocoded address per
 * coordinate. A local HTTP server stands in for the geocoding endpoint and is reached through the
 * geocode.url system property. The test writes input/places.kml, runs PlacesService.searchAddress,
 * then reads Address.docx. The server's keys are latitude-first while the KML coordinates are
 * longitude-first, so each city matches only if the service reverses the pair.
 */
package com.pelmevan.SearchAddress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class PlacesServiceTest {

    @Test
    void writesOneRowPerCoordinateWithItsOwnAddress() throws Exception {
        Map<String, String> known = Map.of("52.52,13.405", "Berlin", "48.8566,2.3522", "Paris",
                "-33.8688,151.2093", "Sydney");
        // Port 0 picks a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/geocode", exchange -> {
            // Keeps only the latlng value, dropping any later parameters:
            // "latlng=52.52,13.405&key=k" gives "52.52,13.405".
            String latlng = exchange.getRequestURI().getQuery().replaceAll("latlng=([^&]*).*", "$1");
            // Unknown pairs, such as the one from "abc", get INVALID_REQUEST with no results,
            // which the test expects as an empty address cell.
            String body = known.containsKey(latlng)
                    ? "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + known.get(latlng) + "\"}]}"
                    : "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("geocode.url", "http://localhost:" + server.getAddress().getPort() + "/geocode");

        // The second entry has no altitude, covering two-part coordinates.
        List<String> coordinates = List.of("13.405,52.52,0", "2.3522,48.8566", "abc,48.8566,0", "151.2093,-33.8688,0");
        StringBuilder kml = new StringBuilder("<kml><Document>");
        for (String coordinate : coordinates) {
            kml.append("<Placemark><Point><coordinates>").append(coordinate).append("</coordinates></Point></Placemark>");
        }
        File input = new File("input");
        // Clears stale input so only this KML is read.
        FileUtils.deleteDirectory(input);
        FileUtils.writeStringToFile(new File(input, "places.kml"), kml + "</Document></kml>", StandardCharsets.UTF_8);
        try {
            PlacesService.searchAddress();
        } finally {
            server.stop(0);
        }

        List<String> addresses = List.of("Berlin", "Paris", "", "Sydney");
        try (XWPFDocument document = new XWPFDocument(new FileInputStream("Address.docx"))) {
            List<XWPFTableRow> rows = document.getTables().get(0).getRows();
            assertEquals(List.of("#", "Original Coordinates", "Address"), texts(rows.get(0)));
            // One header row plus one row per coordinate, invalid ones included.
            assertEquals(coordinates.size() + 1, rows.size());
            for (int i = 0; i < coordinates.size(); i++) {
                assertEquals(List.of(String.valueOf(i + 1), coordinates.get(i), addresses.get(i)), texts(rows.get(i + 1)));
            }
        }
    }

    private static List<String> texts(XWPFTableRow row) {
        return row.getTableCells().stream().map(cell -> cell.getText()).toList();
    }
}
