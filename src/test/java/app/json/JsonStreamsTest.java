/*
 * Checks that JsonStreams reads a Gson element from a JsonReader and writes it back through
 * asWriter. It also checks how empty input, malformed input and a failing reader are reported.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class JsonStreamsTest {

    private static JsonElement read(String json) {
        return JsonStreams.readJsonElement(new JsonReader(new StringReader(json)));
    }

    @Test
    public void anElementIsReadFromAndWrittenToAStream() throws IOException {
        String json = "{\"event\":\"open\",\"values\":[1,2.5,null,true]}";
        StringBuilder out = new StringBuilder();
        // The compact output matches the input character for character, so 1 stays "1", 2.5 stays
        // "2.5", and null and true keep their array positions.
        JsonStreams.writeJsonElement(read(json), new JsonWriter(JsonStreams.asWriter(out)));
        assertEquals(json, out.toString());

        StringWriter writer = new StringWriter();
        // A Writer given to asWriter comes back as the same object, not wrapped.
        assertSame(writer, JsonStreams.asWriter(writer));
        StringBuilder slice = new StringBuilder();
        // Offset 2 and length 3 in "abcdef" select "cde", so the adapter honours both slice
        // bounds.
        JsonStreams.asWriter(slice).write("abcdef".toCharArray(), 2, 3);
        assertEquals("cde", slice.toString());
    }

    @Test
    public void emptyInputIsJsonNullAndBrokenInputFails() {
        // Empty input yields the JsonNull singleton instead of an exception.
        assertSame(JsonNull.INSTANCE, read(""));
        // A truncated object and an object missing its colon both fail as JsonSyntaxException.
        assertThrows(JsonSyntaxException.class, () -> read("{\"event\":"));
        assertThrows(JsonSyntaxException.class, () -> read("{\"event\" 1}"));
        // Every read on this reader throws an IOException; readJsonElement reports that as
        // JsonIOException, not as a syntax error.
        Reader failing = new Reader() {
            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                throw new IOException("disk gone");
            }

            @Override
            public void close() {
            }
        };
        assertThrows(JsonIOException.class, () -> JsonStreams.readJsonElement(new JsonReader(failing)));
    }
}
