package app.elf;

public abstract class ElfEntry {
    public long first;
    public long second;
}
