/*
 * Byte order, header table offsets, entry sizes and program header count of an ELF file, with
 * abstract readers for its tag/value entries, segments and sections.
 */
package app.elf;

import java.io.IOException;

public abstract class ElfHeader {
    public boolean bigEndian;
    public long programHeaderOffset;
    public long sectionHeaderOffset;
    public int programHeaderEntrySize;
    public int programHeaderCount;
    public int sectionHeaderEntrySize;

    public abstract ElfEntry readEntry(long base, int index) throws IOException;

    public abstract ElfSegment readSegment(long index) throws IOException;

    public abstract ElfSection readSection(int index) throws IOException;
}
