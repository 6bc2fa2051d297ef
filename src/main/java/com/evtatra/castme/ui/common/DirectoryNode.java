/*
 * Holds one directory level: a name, child nodes and items. The builder collects these with empty
 * defaults, and the private constructor rejects nulls and copies both lists, so later changes to
 * the lists passed in do not reach the node.
 */
package com.evtatra.castme.ui.common;

import com.evtatra.castme.common.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryNode<T> {

    /**
     * Name-only node with no children or items, used as a starting value before any directory is
     * loaded.
     */
    public static <T> DirectoryNode<T> empty() {
        return new DirectoryNode<>(
                "",
                Collections.<DirectoryNode<T>>emptyList(),
                Collections.<T>emptyList()
        );
    }

    private final List<DirectoryNode<T>> directories;
    private final List<T> items;
    private final String name;

    /**
     * Counts directories and items together; the adapter uses this as its row count.
     */
    public int getSize() {
        return directories.size() + items.size();
    }

    public List<DirectoryNode<T>> getDirectories() {
        return directories;
    }

    public int getDirectoryCount() {
        return directories.size();
    }

    public List<T> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    private DirectoryNode(String name, List<DirectoryNode<T>> directories, List<T> items) {
        // Nulls passed to the builder setters are caught here at build time, not when set.
        Preconditions.checkNotNull(name);
        this.name = name;

        Preconditions.checkNotNull(directories);
        this.directories = new ArrayList<>(directories);

        Preconditions.checkNotNull(items);
        this.items = new ArrayList<>(items);
    }

    public static class DirectoryNodeBuilder<T> {

        /**
         * Defaults let build() work with only a name set, as for the childless subdirectory nodes
         * the browse screen creates.
         */
        private List<DirectoryNode<T>> directories = Collections.emptyList();
        private List<T> items = Collections.emptyList();
        private String name = "";

        public DirectoryNode<T> build() {
            return new DirectoryNode<>(name, directories, items);
        }

        public DirectoryNodeBuilder<T> setDirectories(List<DirectoryNode<T>> directories) {
            this.directories = directories;
            return this;
        }

        public DirectoryNodeBuilder<T> setItems(List<T> items) {
            this.items = items;
            return this;
        }

        public DirectoryNodeBuilder<T> setName(String name) {
            this.name = name;
            return this;
        }
    }
}
