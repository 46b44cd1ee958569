/*
 * Bridges Gson's streaming reader and writer with JsonElement trees, and adapts any Appendable
 * into a Writer. readJsonElement parses one element through Gson's JsonElement adapter and maps
 * low-level exceptions to Gson parse exceptions. Input that ends before the first token is read as
 * JsonNull. writeJsonElement sends a tree back out through the same adapter. asWriter lets a
 * JsonWriter target a StringBuilder or other Appendable, using a reusable CharArraySequence to
 * present each written char array without first building a String.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

public final class JsonStreams {


    /**
     * Reads one element from the reader's current position; the isEmpty flag separates input that
     * ends before any token from input that ends mid-value.
     */
    public static JsonElement readJsonElement(JsonReader reader) throws JsonParseException {
        boolean isEmpty = true;
        try {
            // peek forces the first token to be read, so an empty source throws EOFException while
            // isEmpty is still true and yields JsonNull, whereas an unclosed "[1," gets past this
            // point and its EOFException becomes a JsonSyntaxException.
            reader.peek();
            isEmpty = false;

            return TypeAdapters.JSON_ELEMENT.read(reader);
        }
        catch (EOFException e) {
            // An empty source reads as JsonNull; running out of input after content is a syntax error
            if (isEmpty) {
                return JsonNull.INSTANCE;
            }
            throw new JsonSyntaxException(e);
        }
        catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        }
        catch (IOException e) {
            // Other I/O failures from the underlying source are reported as JsonIOException rather
            // than as a syntax error.
            throw new JsonIOException(e);
        }
        catch (NumberFormatException e) {
            // A number token the adapter cannot convert is treated as malformed JSON.
            throw new JsonSyntaxException(e);
        }
    }

    /**
     * Writes the JSON element {@code value} to {@code writer}.
     */
    public static void writeJsonElement(JsonElement value, JsonWriter writer) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(writer, value);
    }

    /**
     * Returns a {@link Writer} which delegates to the passed-in {@link Appendable}, or the
     * {@link Appendable} itself if it already is a {@link Writer}.
     */
    public static Writer asWriter(Appendable appendable) {
        // A Writer is returned unchanged, so flushing or closing the result acts on the caller's
        // own Writer.
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    /**
     * close and flush do nothing, leaving the wrapped Appendable's lifetime with its owner; every
     * write goes straight to append.
     */
    private static final class AppendableWriter extends Writer {
        private final Appendable appendable;
        private final CharArraySequence charBuffer = new CharArraySequence();

        AppendableWriter(Appendable appendable) {
            this.appendable = appendable;
        }

        @Override
        public void write(char[] chars, int offset, int length) throws IOException {
            // The shared buffer points at the whole caller array and the Appendable receives the
            // slice by start and end index; for offset 2 and length 3 it appends chars 2 to 4.
            charBuffer.setChars(chars);

            appendable.append(charBuffer, offset, offset + length);
        }

        @Override
        public Writer append(CharSequence charSequence) throws IOException {
            appendable.append(charSequence);
            return this;
        }

        @Override
        public void write(int i) throws IOException {
            appendable.append((char) i);
        }

        @Override
        public Writer append(CharSequence charSequence, int start, int end) throws IOException {
            appendable.append(charSequence, start, end);
            return this;
        }

        @Override
        public void write(String s, int off, int len) throws IOException {
            // Checked first because Appendable.append treats a null CharSequence as the text
            // "null" instead of failing.
            Objects.requireNonNull(s);

            appendable.append(s, off, off + len);
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        /**
         * Reusable {@link CharSequence} view over a char array.
         */
        private static class CharArraySequence implements CharSequence {
            /**
             * Replaced on every write call; it refers to the caller's array rather than a copy.
             */
            private char[] chars;
            /**
             * Built lazily from the whole array and cleared by setChars, so a new array never
             * returns the previous text.
             */
            private String cachedString;

            void setChars(char[] newChars) {
                this.chars = newChars;
                this.cachedString = null;
            }

            @Override
            public String toString() {
                if (cachedString == null) {
                    cachedString = new String(chars);
                }
                return cachedString;
            }

            @Override
            public char charAt(int i) {
                return chars[i];
            }

            @Override
            public int length() {
                // Covers the whole array, not the written slice, so the Appendable relies on the
                // start and end indices passed with it.
                return chars.length;
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return new String(chars, start, end - start);
            }
        }
    }
}
