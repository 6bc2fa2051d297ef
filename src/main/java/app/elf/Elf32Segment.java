/*
 * Reads the type, file offset, virtual address and memory size of one 32-bit program header, found
 * by index in the header's table; each field is a 4-byte word.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Segment extends ElfSegment {
    public Elf32Segment(ElfReader reader, ElfHeader header, long index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // With the table at 0x34 and 32-byte entries, index 2 starts at 0x74, so the memory size
        // is read from 0x88.
        long offset = header.programHeaderOffset + index * header.programHeaderEntrySize;

        this.type = reader.readWord(buffer, offset); // p_type

        this.offset = reader.readWord(buffer, offset + 0x4); // p_offset

        this.vaddr = reader.readWord(buffer, offset + 0x8); // p_vaddr

        this.memSize = reader.readWord(buffer, offset + 0x14); // p_memsz
    }
}
