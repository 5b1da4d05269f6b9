/*
 * Reads dates, a base URL and an output directory from props.properties, builds a search-results
 * URL from them, and fetches the first page to read the page count from the last pagination item.
 * It then walks through the pages by rewriting the offset parameter in steps of 25. Each request
 * carries the cookies of the previous response, and each body is written to its own numbered HTML
 * file. The connection helper supplies the GET settings shared by every request.
 */
package main;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Main {
    static final String USER_AGENT_HEADER_VALUE = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.";
    /**
     * Passed to jsoup's timeout, which takes milliseconds, so this is 250 seconds.
     */
    static final int DEFAULT_TIMEOUT = 250000;

    public static void main(String[] args) throws IOException {
        Properties props = new Properties();
        try (InputStream ip = new FileInputStream("props.properties")) {
            props.load(ip);
        }

        String url =
                String.format("%s/searchresults.ru.html?" +
                                "aid=YOUR_AID&sid=YOUR_SID&tmpl=searchresults&checkin_month=%s&checkin_monthday=%s&checkin_year=%s" +
                                "&checkout_month=%s&checkout_monthday=%s&checkout_year=%s&city=-2327363&class_interval=1&dest_id=-2327363&dest_type=city&from_sf=1" +
                                "&group_adults=2&group_children=0&label_click=undef&no_rooms=1&raw_dest_type=city&room1=A,A&sb_price_type=total&shw_aparth=1&slp_r_match=0" +
                                "&src=searchresults&src_elem=sb&srpvid=6b1c951f52220004&ss=Гудаури&ssb=empty&ssne=Гудаури&ssne_untouched=Гудаури&top_ufis=1&rows=25&offset=0",
                        props.get("baseUrl"),
                        props.get("startMonth"),
                        props.get("startDay"),
                        props.get("startYear"),
                        props.get("endMonth"),
                        props.get("endDay"),
                        props.get("endYear")
               );

        Connection.Response response = connection(url, new HashMap<>()).execute();
        Document document = response.parse();
        // An empty match gives empty text, and parseInt then throws NumberFormatException, which
        // ends the run before any file is written.
        int pageCount = Integer.parseInt(
                document.select("li.bui-pagination__item:last-child a div:last-child").text()
        );

        for (int i = 0; i < pageCount; i++) {
            // The old offset is the value written on the previous pass. For example, i=0 gives 0
            // and 0, leaving the URL unchanged, and i=2 replaces 25 with 50.
            int oldOffset = Math.max(25 * (i - 1), 0);
            int newOffset = 25 * i;
            url = url.replaceAll("&offset=" + oldOffset, "&offset=" + newOffset);

            // These are the cookies from the most recent response, so the session carries forward
            // page by page.
            Map<String, String> cookies = response.cookies();
            response = connection(url, cookies).execute();

            // The trailing slash is stripped, so both "out/" and "out" produce
            // "out/booking0.html".
            try (FileOutputStream os = new FileOutputStream(props.get("outputDirectory").toString().replaceAll("/$", "") + "/booking" + i + ".html")) {
                os.write(response.bodyAsBytes());
                os.flush();
            }
        }
    }

    private static Connection connection(String url, Map<String, String> cookies) {
        // toASCIIString percent-encodes the non-ASCII characters in the query before the URL is
        // passed to jsoup.
        String asciiUrl = URI.create(url).toASCIIString();
        return Jsoup.connect(asciiUrl)
                .method(Connection.Method.GET)
                .header("content-type", "text/html; charset=UTF-8")
                .cookies(cookies)
                .timeout(DEFAULT_TIMEOUT)
                .userAgent(USER_AGENT_HEADER_VALUE);
    }
}
