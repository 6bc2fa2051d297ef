/*
 * A section of an ELF file, keeping only its info field.
 */
package app.elf;

public abstract class ElfSection {
    public long info;
}
