/*
 * One tag and value pair read from an ELF file.
 */
package app.elf;

public abstract class ElfEntry {
    public long tag;
    public long value;
}
