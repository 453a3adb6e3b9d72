/*
 * Holds shared helpers for uploaders that send data by HTTP POST to a server URL, which is loaded
 * once from a classpath properties file when the class initializes and which override can replace
 * from a file at run time. The URL is static, so every instance shares it, and the short
 * constructHttp reads it on each call. A send needs constructHttp, then writeData, then
 * getResponse on the same connection, because the body must be written before the reply is read.
 * getData reads the value to send from a database row, and the name, author and version come from
 * fixed text and the plugin class.
 */
package ch.wsl.batscope4.plugins.uploader.wsl.bat;

import ch.wsl.batscope4.api.upload.Uploader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.stream.JsonParsingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WSLBatUploaderAbstract implements Uploader {
    private static final Logger logger = LoggerFactory.getLogger(WSLBatUploaderAbstract.class);
    private static final String propertiesFile = "uploader.wsl.bat.properties";
    /**
     * Set by the static block and replaceable by override; a new value affects only connections
     * opened after it is set.
     */
    private static URL url;
    private static final String URL_PARAM = "url";

    static {
        // Any failure here, such as a missing resource, a missing url key or a malformed URL, is
        // rethrown unchecked, so the class fails to initialize and cannot be used.
        try{
            // The resource name has no leading slash, so it is looked up in this class's package.
            try(final InputStream input = WSLBatUploaderAbstract.class.getResourceAsStream(propertiesFile)){
                final Properties props = new Properties();
                props.load(input);
                if (requiredProperty(props, URL_PARAM, propertiesFile))
                    url = new URL(props.getProperty(URL_PARAM));
                logger.info("Uploader using URL: "+url);
            }
        }catch(Exception e){
            throw new RuntimeException("Exception while reading URL from "+propertiesFile+":", e);
        }
    }
    /**
     * Returns true or throws, never false, so when it returns the guarded URL assignment always
     * runs.
     */
    private static boolean requiredProperty(Properties props, String name, String file) {
        if(!props.containsKey(name))
            throw new RuntimeException("required property '"+name+"' not found in "+file);
        return true;
    }

    @Override
    public void override(String OverridingFile){

        // Replaces the static URL that every instance shares. Any failure, such as an unreadable
        // file, no "url" key or a bad URL, leaves the previous URL in place and is logged.
        try(FileInputStream input = new FileInputStream(OverridingFile)){
                logger.info("Overriding parameters: "+OverridingFile);
                final Properties props = new Properties();
                props.load(input);
                url = new URL(props.getProperty("url"));
                logger.info("Uploader using URL: "+url);

        }catch(Exception e){ logger.error("Could not override parameters from "+OverridingFile, e); }
    }

    /**
     * Binds id to the first placeholder of sql and returns the first column of the first row as a
     * string.
     */
    static String getData(String sql, Connection connection, long id) throws SQLException {
        try(PreparedStatement preparedStatement = connection.prepareStatement(sql)){
            preparedStatement.setLong(1, id);
            try(ResultSet resultSet = preparedStatement.executeQuery()){
                resultSet.next();
                return resultSet.getString(1);
            }
        }
    }
    
    /**
     * Delegates with the current static URL.
     */
    static HttpURLConnection constructHttp(String type, String username, String email, int key) throws Exception{
        return constructHttp(url, type, username, email, key);
    }

    static HttpURLConnection constructHttp(URL url, String type, String username, String email, int key) throws Exception {
        // Opening the connection does not send anything, so the method and headers below can still
        // be set.
        final HttpURLConnection http = (HttpURLConnection)url.openConnection();

        // keep the POST method when a redirect is followed
        System.setProperty("http.strictPostRedirect", "true");

        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/octet-stream");
        http.setRequestProperty("Batscope-Type", type);
        http.setRequestProperty("Batscope-User-Name", username);
        http.setRequestProperty("Batscope-User-Email", email);
        // The key is sent as its decimal text, for example 42 becomes "42".
        http.setRequestProperty("Batscope-User-Key", "" + key);
        // Needed so that writeData can obtain the request body stream.
        http.setDoOutput(true);

        return http;
    }

    static void writeData(HttpURLConnection http, String data) throws IOException{
        try(final BufferedOutputStream writer = new BufferedOutputStream(http.getOutputStream())){
            // Characters outside ISO-8859-1 are replaced during encoding, and closing the stream
            // completes the body.
            writer.write(data.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    static JsonObject getResponse(HttpURLConnection http) throws Exception {
        StringBuffer responseBuffer = new StringBuffer();
        // Reading the input stream sends the request if needed and throws for 4xx and 5xx replies,
        // so those never reach the JSON parsing; the reader decodes with the platform default
        // charset.
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()))){
            String line = "";
            // Lines are joined without separators, and the initial empty string adds nothing.
            while(line != null){
                responseBuffer.append(line);
                line = reader.readLine();
            }
        }

        final String responseString = responseBuffer.toString();
        try{
            final JsonReader jsonReader = Json.createReader(new StringReader(responseString));
            final JsonObject response = jsonReader.readObject();
            // status must be present as a string; "error" turns the server's message into an
            // exception, and any other value returns the whole object.
            if (response.getString("status").equals("error"))
                throw new RuntimeException("Server returned error status: "+response.getString("message"));

            return response;
        }catch(JsonParsingException e){
            throw new RuntimeException("Could not parse response: "+responseString, e);
        }
    }

    public String getName() {
        return "WSL Bat - ";
    }
    public String getAuthor() {
        // Author and version are taken from the plugin class.
        return WSLBatUploaderPlugin.getProvider();
    }
    public String getVersion() {
        return WSLBatUploaderPlugin.getVersion();
    }
}
