/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * ContentDirectory object (container or item).
 */
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DIDLObject {

    /** A metadata property of an object, such as its upnp:icon. */
    public abstract static class Property<V> {

        private final V value;

        protected Property(V value) {
            this.value = value;
        }

        public V getValue() {
            return value;
        }

        public static class UPNP {

            /** upnp:icon, the URI of a picture of the object. */
            public static class ICON extends Property<URI> {
                public ICON(URI value) {
                    super(value);
                }
            }
        }
    }

    private final String id;
    private final String parentID;
    private final String title;
    private final List<Res> resources;
    private final List<Property<?>> properties = new ArrayList<>();

    protected DIDLObject(String id, String parentID, String title, Res... resources) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.resources = new ArrayList<>(Arrays.asList(resources));
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getTitle() {
        return title;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public DIDLObject addProperty(Property<?> property) {
        properties.add(property);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> V getFirstPropertyValue(Class<? extends Property<V>> propertyClass) {
        for (Property<?> property : properties) {
            if (propertyClass.isInstance(property)) {
                return (V) property.getValue();
            }
        }
        return null;
    }
}
