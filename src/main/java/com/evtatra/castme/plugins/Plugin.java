/*
 * Base type for content plugins; each is built with a name, a namespace and an icon resource id.
 */
package com.evtatra.castme.plugins;

public abstract class Plugin {

    Plugin(String name, String namespace, int iconResId) {
    }

}
