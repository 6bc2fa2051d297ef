/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * an audio item.
 */
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class AudioItem extends Item {

    public AudioItem(String id, String parentID, String title, Res... resources) {
        super(id, parentID, title, resources);
    }
}
