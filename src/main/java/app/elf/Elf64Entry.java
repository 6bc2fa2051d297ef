/*
 * Reads one tag and value pair from a 64-bit ELF table, each as an 8-byte long in the header's
 * byte order.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Entry extends ElfEntry {
    public Elf64Entry(ElfReader reader, ElfHeader header, long offset, int i) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Entries are 16 bytes apart, so index 3 at base 0x100 starts at 0x130 and its value is at
        // 0x138.
        long baseOffset = offset + i * 0x10;

        this.tag = reader.readLong(buffer, baseOffset);
        this.value = reader.readLong(buffer, baseOffset + 0x8);
    }
}
