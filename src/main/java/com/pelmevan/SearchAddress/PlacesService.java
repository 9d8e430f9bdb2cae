/*
 * Reads the file at index 0 of the "input" folder listing as XML and collects the text of every
 * coordinates element. It swaps the first two comma-separated parts of each into
 * latitude,longitude order and reverse-geocodes each pair over HTTP. The formatted address of the
 * first result, or an empty string on any failure, is kept in the same order as the coordinates.
 * Both lists then go to createFile, which writes one numbered table row per coordinate to
 * Address.docx. searchAddress is the public entry point, and the methods share no state beyond
 * their arguments.
 */
package com.pelmevan.SearchAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.springframework.web.client.RestTemplate;

public class PlacesService {

    private static final String API_KEY =  "YOUR_API_KEY";

    private static String getFile() throws IOException {
        String input;
        File folder = new File("input");
        // listFiles returns null if "input" is missing or not a directory, and an empty folder
        // leaves no index 0, so either case throws out of searchAddress.
        File[] listOfFiles = folder.listFiles();
        File file = new File(listOfFiles[0].getCanonicalPath());
        // This overload reads with the platform default charset.
        input = FileUtils.readFileToString(file);
        return input;
    }

    private static void createFile(List<String> originalCoordinates, List<String> addresses) throws IOException {

        XWPFDocument document = new XWPFDocument();
        // One header row plus one row per address, with three columns, so entry i lands in row
        // i+1.
        XWPFTable table = document.createTable(addresses.size() + 1, 3);
        table.setTableAlignment(TableRowAlign.CENTER);
        table.setCellMargins(100, 200, 0, 200);
        XWPFTableRow header = table.getRow(0);
        header.getCell(0).setText("#");
        header.getCell(0).setColor("7097e0");
        header.getCell(1).setText("Original Coordinates");
        header.getCell(1).setColor("7097e0");
        header.getCell(2).setText("Address");
        header.getCell(2).setColor("7097e0");

        for (int i = 0; i < addresses.size(); i++) {
            XWPFTableRow row = table.getRow(i + 1);
            row.setCantSplitRow(true);
            // 720 twentieths of a point is 36 points, half an inch.
            row.setHeight(720);
            row.getCell(0).setText(String.valueOf(i + 1));
            // searchAddress builds both lists with equal length, which this index relies on.
            row.getCell(1).setText(originalCoordinates.get(i));
            row.getCell(2).setText(addresses.get(i));
        }

        // Try-with-resources closes the stream and the document even if write throws, and any
        // existing Address.docx in the working directory is replaced.
        try (document; FileOutputStream out = new FileOutputStream(
                new File("Address.docx"))) {
            document.write(out);
        }
        System.out.println("Write successully");
    }

    public static void searchAddress() throws IOException {

        String input = getFile();
        List<String> addresses = new ArrayList<>();
        Document doc = Jsoup.parse(input, "", Parser.xmlParser());
        List<String> coordinates = new ArrayList<String>();
        List<String> originalCoordinates = new ArrayList<String>();
        for (Element e : doc.select("coordinates")) {
            // For example, "30.5,50.4,0" splits into three parts and becomes "50.4,30.5", dropping
            // the third part; text without a comma throws here, outside any catch.
            String[] lonLat = e.text().split(",");
            coordinates.add(lonLat[1] + "," + lonLat[0]);
            originalCoordinates.add(e.text());
        }
        for (String coordinate : coordinates) {
            try {
                RestTemplate restTemplate = new RestTemplate();
                JSONObject result = new JSONObject();
                // The geocode.url system property replaces only the base URL, and the query
                // parameters are appended without encoding.
                String response = restTemplate.getForObject(System.getProperty("geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=" + coordinate
                        + "&key=" + API_KEY, String.class);
                JSONObject jsonresponse = new JSONObject(response);
                if (jsonresponse.getString("status").equals("OK")) {
                    // Only the first of the returned results is used.
                    result = jsonresponse.getJSONArray("results").getJSONObject(0);
                }
                // A non-OK status leaves result empty, so getString throws; the catch then adds
                // an empty address, so every row keeps its own coordinates.
                addresses.add(result.getString("formatted_address"));
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace(System.out);
                addresses.add("");
            }
        }
        createFile(originalCoordinates, addresses);

    }

}
