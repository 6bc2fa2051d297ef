/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * service type such as urn:schemas-upnp-org:service:ContentDirectory:1.
 */
package org.fourthline.cling.model.types;

public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /** True when this type is the given one in the same or a newer version. */
    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type)
                && version >= that.version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceType)) return false;
        ServiceType that = (ServiceType) o;
        return namespace.equals(that.namespace) && type.equals(that.type) && version == that.version;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
