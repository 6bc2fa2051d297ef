/*
 * Checks ElfReader's header parsing on three inputs: the JDK's own 64-bit libjava.so, a hand-built
 * big-endian ELF32 image written to a temporary file, and a file without the ELF magic, which
 * parseHeader must reject. Each passing test opens an ElfReader, calls parseHeader, then reads
 * segments, sections and dynamic entries through the returned ElfHeader. neededLibraries reads
 * DT_NEEDED names by mapping the string table's virtual address back to a file offset through the
 * PT_LOAD segments.
 */
package app.elf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElfReaderTest {
    /**
     * Segment types and dynamic tags as the ELF standard numbers them; a dynamic tag of 0
     * (DT_NULL) ends the dynamic table.
     */
    private static final int PT_LOAD = 1;
    private static final int PT_DYNAMIC = 2;
    private static final int DT_NEEDED = 1;
    private static final int DT_STRTAB = 5;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Walks the dynamic segment as a loader would and returns the names of the needed libraries. */
    private static List<String> neededLibraries(File file, ElfHeader header) throws IOException {
        // The file must have a PT_DYNAMIC segment; if there are several, the last one found is
        // used.
        List<ElfSegment> loads = new ArrayList<>();
        ElfSegment dynamic = null;
        for (int i = 0; i < header.programHeaderCount; i++) {
            ElfSegment segment = header.readSegment(i);
            if (segment.type == PT_LOAD) {
                loads.add(segment);
            } else if (segment.type == PT_DYNAMIC) {
                dynamic = segment;
            }
        }
        List<Long> nameOffsets = new ArrayList<>();
        long stringTable = 0;
        // Entries are read by index from the dynamic segment's file offset until the zero tag.
        // DT_NEEDED values are offsets into the string table, while DT_STRTAB is a virtual
        // address.
        for (int i = 0; ; i++) {
            ElfEntry entry = header.readEntry(dynamic.offset, i);
            if (entry.tag == 0) {
                break;
            } else if (entry.tag == DT_NEEDED) {
                nameOffsets.add(entry.value);
            } else if (entry.tag == DT_STRTAB) {
                stringTable = entry.value;
            }
        }
        long tableOffset = -1;
        // Maps the string table's address into the file through the PT_LOAD segment that covers
        // it. In elf32, 0x80c0 lies in [0x8000, 0x8200), so the offset is 0x80c0 - 0x8000 + 0 =
        // 0xc0.
        for (ElfSegment load : loads) {
            if (load.vaddr <= stringTable && stringTable < load.vaddr + load.memSize) {
                tableOffset = stringTable - load.vaddr + load.offset;
            }
        }
        List<String> names = new ArrayList<>();
        try (RandomAccessFile raw = new RandomAccessFile(file, "r")) {
            for (long nameOffset : nameOffsets) {
                raw.seek(tableOffset + nameOffset);
                StringBuilder name = new StringBuilder();
                // Reads one byte at a time until the NUL terminator (0) or end of file (-1); each
                // byte becomes one char.
                for (int c = raw.read(); c > 0; c = raw.read()) {
                    name.append((char) c);
                }
                names.add(name.toString());
            }
        }
        return names;
    }

    @Test
    public void readsTheJdksOwn64BitLibrary() throws IOException {
        File library = new File(System.getProperty("java.home"), "lib/libjava.so");
        try (ElfReader reader = new ElfReader(library)) {
            ElfHeader header = reader.parseHeader();

            assertTrue(header instanceof Elf64Header);
            assertFalse(header.bigEndian);
            // ELF64 puts the program headers right after its 64-byte file header; 56 and 64 are
            // the ELF64 program and section header sizes.
            assertEquals(64, header.programHeaderOffset);
            assertEquals(56, header.programHeaderEntrySize);
            assertEquals(64, header.sectionHeaderEntrySize);
            assertTrue(neededLibraries(library, header).contains("libjvm.so"));

            // The section table ends the file; section 0 is the null section, and .dynsym's
            // sh_info (its first global symbol) is not 0.
            int sections = (int) ((library.length() - header.sectionHeaderOffset) / header.sectionHeaderEntrySize);
            assertEquals(0, header.readSection(0).info);
            boolean anyInfo = false;
            for (int i = 1; i < sections; i++) {
                anyInfo |= header.readSection(i).info != 0;
            }
            assertTrue(anyInfo);
        }
    }

    /**
     * A big-endian ELF32 file: header, a PT_LOAD and a PT_DYNAMIC segment, three dynamic
     * entries, a string table and two section headers.
     */
    private static byte[] elf32() {
        // Bytes left unwritten stay zero, which supplies the string's NUL terminator and the
        // DT_NULL entry. The ident bytes give class 1 (32-bit), data 2 (big-endian) and version 1.
        ByteBuffer b = ByteBuffer.allocate(0x200).order(ByteOrder.BIG_ENDIAN);
        b.put(new byte[] {0x7f, 'E', 'L', 'F', 1, 2, 1});
        b.putInt(0x1c, 0x34).putInt(0x20, 0x100); // e_phoff, e_shoff
        b.putShort(0x2a, (short) 32).putShort(0x2c, (short) 2).putShort(0x2e, (short) 40);
        // ELF32 program headers are 32 bytes, with p_type at +0, p_offset at +4, p_vaddr at +8 and
        // p_memsz at +20, so 0x48 holds the first segment's memory size.
        b.putInt(0x34, PT_LOAD).putInt(0x38, 0).putInt(0x3c, 0x8000).putInt(0x48, 0x200);
        b.putInt(0x54, PT_DYNAMIC).putInt(0x58, 0x80).putInt(0x5c, 0x8080).putInt(0x68, 0x18);
        // Dynamic entries are 8-byte tag/value pairs, and the zeroed third one at 0x90 gives the
        // size 0x18. Name offset 1 plus table offset 0xc0 lands on 0xc1, where the name is
        // written.
        b.putInt(0x80, DT_NEEDED).putInt(0x84, 1).putInt(0x88, DT_STRTAB).putInt(0x8c, 0x80c0);
        b.position(0xc1);
        b.put("libfoo.so".getBytes());
        // ELF32 section headers are 40 bytes long, with sh_info at +0x1c.
        b.putInt(0x100 + 40 + 0x1c, 7); // sh_info of section 1
        return b.array();
    }

    @Test
    public void readsABigEndian32BitFile() throws IOException {
        File file = folder.newFile("lib32.so");
        Files.write(file.toPath(), elf32());
        try (ElfReader reader = new ElfReader(file)) {
            ElfHeader header = reader.parseHeader();

            assertTrue(header instanceof Elf32Header);
            assertTrue(header.bigEndian);
            assertEquals(2, header.programHeaderCount);
            ElfSegment dynamic = header.readSegment(1);
            assertEquals(0x80, dynamic.offset);
            assertEquals(0x8080, dynamic.vaddr);
            assertEquals(0x18, dynamic.memSize);
            assertEquals(7, header.readSection(1).info);
            assertEquals(List.of("libfoo.so"), neededLibraries(file, header));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAFileWithoutTheElfMagic() throws IOException {
        File file = folder.newFile("not-elf");
        Files.write(file.toPath(), new byte[64]);
        try (ElfReader reader = new ElfReader(file)) {
            reader.parseHeader();
        }
    }
}
