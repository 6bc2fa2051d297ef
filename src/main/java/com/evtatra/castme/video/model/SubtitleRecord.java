package com.evtatra.castme.video.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model class with no fields of its own; the constructor only prepares proxy instances.
 */
public class SubtitleRecord extends RealmObject {
    public SubtitleRecord() {
        // Lets a generated Realm proxy set up its object context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }
}
