/*
 * Reads the type, file offset, virtual address and memory size of one 64-bit program header, found
 * by index in the program header table.
 */
package app.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Segment extends ElfSegment {
    public Elf64Segment(ElfReader reader, ElfHeader header, long index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // With the table at 0x40 and 56-byte entries, index 1 starts at 0x78 and its memory size
        // is at 0xa0.
        long offset = header.programHeaderOffset + index * header.programHeaderEntrySize;

        // The type stays a 4-byte word, and the flags word after it puts the 8-byte offset at 0x8.
        this.type = reader.readWord(buffer, offset); // p_type

        this.offset = reader.readLong(buffer, offset + 0x8); // p_offset

        this.vaddr = reader.readLong(buffer, offset + 0x10); // p_vaddr

        this.memSize = reader.readLong(buffer, offset + 0x28); // p_memsz
    }
}
