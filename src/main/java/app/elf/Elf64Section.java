/*
 * Reads the info word of one 64-bit ELF section header, found by index in the section header
 * table.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Section extends ElfSection {
    public Elf64Section(ElfReader reader, ElfHeader header, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long baseOffset = header.sectionHeaderOffset + index * header.sectionHeaderEntrySize;

        // The info field stays 4 bytes in the 64-bit layout, but the 8-byte flags, address, offset
        // and size fields push it to 0x2c.
        this.info = reader.readWord(buffer, baseOffset + 0x2c);
    }
}
