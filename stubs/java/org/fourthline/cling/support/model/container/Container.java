/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central: a
 * ContentDirectory container (a folder).
 */
package org.fourthline.cling.support.model.container;

import org.fourthline.cling.support.model.DIDLObject;

public class Container extends DIDLObject {

    public Container(String id, String parentID, String title) {
        super(id, parentID, title);
    }
}
