package com.milevo.mobill.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request to the billing server: its URL, body type and parameters. Subclasses send it
 * and give the response body.
 */
abstract class OKHttpTemplate {
    /**
     * Each template has its own Client.
     */
    final Client client = new Client();
    final String url;
    BodyType bodyType = BodyType.NORMAL;
    /**
     * JSONRequestRunner replaces this map with the builder's.
     */
    Map<String, Object> parameters = new HashMap<>();

    OKHttpTemplate(String url) {
        this.url = url;
    }

    abstract String getResponse() throws IOException;

    /**
     * One "name: value, value" line per header, for error messages.
     */
    String getArrangedHeaders(Map<String, List<String>> headers) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // The value list prints in brackets, e.g. "Content-Type: [text/html]";
            // HttpURLConnection lists the status line under a null key, printed as "null: [...]".
            builder.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        return builder.toString();
    }

    static class Client {
        /**
         * A connection that takes a body, as a device's does for a POST without being asked. A GET
         * turns this off, since a device would send a connection that takes a body as a POST.
         */
        HttpURLConnection open(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            return connection;
        }
    }
}
