package com.evtatra.castme.util.subtitle;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a subtitle file's bytes. {@link #prepare()} reads ahead over the start of the stream and
 * drops a UTF-8 byte order mark, so it does not end up in the decoded text. UTF-16 marks stay:
 * the charset detection and the decoder need them.
 */
public class SubtitleInputStream extends InputStream {
    private static final int[] UTF8_BOM = {0xEF, 0xBB, 0xBF};

    private final PushbackInputStream in;

    public SubtitleInputStream(InputStream in) {
        this.in = new PushbackInputStream(in, UTF8_BOM.length);
    }

    public void prepare() throws IOException {
        byte[] head = new byte[UTF8_BOM.length];
        int count = 0;
        int read;
        while (count < head.length && (read = in.read(head, count, head.length - count)) != -1) {
            count += read;
        }
        boolean bom = count == head.length;
        for (int i = 0; bom && i < head.length; i++) {
            bom = (head[i] & 0xFF) == UTF8_BOM[i];
        }
        if (!bom && count > 0) {
            in.unread(head, 0, count);
        }
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
