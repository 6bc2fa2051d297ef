/*
 * Reads the info word of one 32-bit ELF section header, found by index in the section header table
 * the header describes.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Section extends ElfSection {
    public Elf32Section(ElfReader reader, ElfHeader header, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // With the table at 0x1000 and 40-byte entries, index 2 starts at 0x1050 and its info word
        // is at 0x106c.
        long baseOffset = header.sectionHeaderOffset + index * header.sectionHeaderEntrySize;

        this.info = reader.readWord(buffer, baseOffset + 0x1c);
    }
}
