/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the containers and items a Browse returns.
 */
package org.fourthline.cling.support.model;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

import java.util.ArrayList;
import java.util.List;

public class DIDLContent {

    private final List<Container> containers = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();

    public List<Container> getContainers() {
        return containers;
    }

    public List<Item> getItems() {
        return items;
    }

    public DIDLContent addContainer(Container container) {
        containers.add(container);
        return this;
    }

    public DIDLContent addItem(Item item) {
        items.add(item);
        return this;
    }

    public long getCount() {
        return containers.size() + items.size();
    }
}
