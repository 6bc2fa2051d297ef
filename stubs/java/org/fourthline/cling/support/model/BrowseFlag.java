/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * what a ContentDirectory Browse returns.
 */
package org.fourthline.cling.support.model;

public enum BrowseFlag {

    DIRECT_CHILDREN
}
