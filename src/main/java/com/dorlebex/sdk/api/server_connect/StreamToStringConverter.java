package com.dorlebex.sdk.api.server_connect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream into a string and closes it.
 */
public class StreamToStringConverter {

    /**
     * @param charset        the stream's charset, null for UTF-8
     * @param keepLineBreaks false joins the lines with nothing between them
     */
    public static String readStream(InputStream inputStream, String charset, boolean keepLineBreaks) throws IOException {
        Charset streamCharset = charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8;
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, streamCharset));
        try {
            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                if (keepLineBreaks) {
                    builder.append('\n');
                }
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }
}
