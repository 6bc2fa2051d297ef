/*
 * Reads one 32-bit ELF table entry: a tag word and a value word from an 8-byte slot, decoded in
 * the header's byte order.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Entry extends ElfEntry {
    public Elf32Entry(ElfReader reader, ElfHeader header, long offset, int i) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Entries are 8 bytes apart, so index 3 at base 0x100 starts at 0x118 and its value is at
        // 0x11c.
        long baseOffset = offset + i * 0x8;

        this.tag = reader.readWord(buffer, baseOffset);
        this.value = reader.readWord(buffer, baseOffset + 0x4);
    }
}
