package com.zentarel;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * <p>
 * A writer which breaks text input into multiple lines. It can optionally
 * quoted-printable encode the input or use folding.
 * The default line length is 75 and uses folding.
 * </p>
 * 
 */
public class FoldingWriter extends Writer {
    /**
     * Null turns folding off and writes the text unchanged.
     */
    private Integer lineLength = 75;
    private String indent = " ";
    private final Writer out;
    /**
     * Carried across calls, so consecutive writes are folded as one line; only a CR or LF resets
     * it.
     */
    private int column = 0;

    public FoldingWriter(final Writer out) {
        this.out = out;
    }

    /**
     * <p>
     * Writes a line break.
     * </p>
     * 
     * @throws IOException if an IO error occurs
     */
    public void writeLineBreak() throws IOException {
        // Goes through writeChars, so the LF resets the column.
        write("\r\n");
    }

    /**
     * <p>
     * Writes a string, folding long lines.
     * </p>
     * 
     * @param text the text to write
     * @param encoded whether to quoted-printable encode the text
     * @param charset the character set of the encoded text
     * @throws IOException if an IO error occurs
     */
    public void writeText(final CharSequence text, final boolean encoded, final Charset charset) throws IOException {
        final String s = text.toString();
        final char[] c = s.toCharArray();
        writeChars(c, 0, text.length(), encoded, charset);
    }

    @Override
    public void write(final char[] cbuf, final int off, final int len) throws IOException {
        writeChars(cbuf, off, len, false, null);
    }

    public void writeChars(char[] cbuf, int off, int len, final boolean encoded, final Charset charset) throws IOException {
        if (encoded) {
            // Encoding happens before folding, so line length counts encoded characters: a UTF-8
            // "é" takes six, "=C3=A9".
            String source = new String(cbuf, off, len);
            final QuotedPrintableEncoder encoder = new QuotedPrintableEncoder(charset.name());
            final String chars;
            try {
                chars = encoder.encode(source);
            } catch (EncodingException e) {
                throw new IOException(e);
            }
            cbuf = chars.toCharArray();
            off = 0;
            len = cbuf.length;
        }
        if (lineLength == null) {
            out.write(cbuf, off, len);
            return;
        }
        int maxLength = lineLength;
        if (encoded) {
            // One column is kept free for the trailing "=", so an encoded line including it stays
            // within lineLength.
            maxLength--; // "=" soft line break
        }
        int pos = off;
        int end = pos + len;
        char c;
        // -1 outside an escape; otherwise it counts the characters since "=", and it returns to -1
        // after the second hex digit.
        int encoding = -1;
        for (int i = pos; i < end; i++) {
            c = cbuf[i];
            if (encoding >= 0) {
                encoding++;
                if (encoding == 3) {
                    encoding = -1;
                }
            }
            if (c == '\n') {
                out.write(cbuf, pos, i - pos + 1);
                column = 0;
                pos = i + 1;
            } else if (c == '\r') {
                // A lone CR, or a CR at the end of the chunk, ends the line; a CR followed by LF
                // waits for the LF.
                if (i == end - 1 || cbuf[i + 1] != '\n') {
                    out.write(cbuf, pos, i - pos + 1);
                    column = 0;
                    pos = i + 1;
                } else {
                    // Treat CR LF as a single character
                    column++;
                }
            } else {
                if (c == '=' && encoded) {
                    encoding = 0;
                }
                // The line is full, so it breaks before c, after the adjustments below.
                if (column >= maxLength) {
                    // Don't start the next line with whitespace
                    if (Character.isWhitespace(c)) {
                        // Whitespace stays at the end of the current line, which may then run past
                        // maxLength; if only whitespace remains, the rest is written without a
                        // break.
                        while (Character.isWhitespace(c) && i < end - 1) {
                            i++;
                            c = cbuf[i];
                        }
                        if (i >= end - 1) {
                            break;
                        }
                    }
                    // Don't create lines that end with partially encoded
                    // sequence
                    if (encoding > 0) {
                        // Moves the break past the rest of an "=XX" escape: on the first hex digit
                        // encoding is 1 and i moves 2, to just after the second digit.
                        i += 3 - encoding;
                        if (i >= end - 1) {
                            break;
                        }
                    }
                    // Keeps a surrogate pair on one line by breaking after the low surrogate.
                    if (Character.isLowSurrogate(c)) {
                        // Don't separate a low surrogate from its high surrogate
                        i++;
                        if (i >= end - 1) {
                            break;
                        }
                    }
                    out.write(cbuf, pos, i - pos);
                    if (encoded) {
                        out.write('='); // soft line break
                    }
                    out.write("\r\n"); // hard line break
                    // The character at i starts the new line and is already counted.
                    column = 1; // The current character is at column position 1
                    if (!encoded) {
                        // The indent marks a folded line only without encoding; encoded lines use
                        // the "=" soft break instead.
                        out.write(indent);
                        column += indent.length();
                    }
                    pos = i;
                } else {
                    column++;
                }
            }
        }
        // Write the rest.
        out.write(cbuf, pos, end - pos);
    }

    /**
     * <p>
     * Sets the maximum line length.
     * </p>
     * 
     * @param lineLength the maximum line length or {@code null} for an infinite
     *            length
     */
    public void setLineLength(final Integer lineLength) {
        if (lineLength != null) {
            // Each folded line needs room for text after the indent: with the default one-space
            // indent, 1 is rejected and 2 is allowed.
            if (lineLength <= 0) {
                throw new IllegalArgumentException("Line length must be greater than 0.");
            }
            if (lineLength <= indent.length()) {
                // We need enough length for at least some characters
                throw new IllegalArgumentException("Line length must be greater than indent string length.");
            }
        }
        this.lineLength = lineLength;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
