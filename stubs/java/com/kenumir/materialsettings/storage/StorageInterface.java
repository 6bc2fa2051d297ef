/*
 * Stand-in for MaterialSettings (com.kenumir.materialsettings), which is not served from Maven
 * Central: where the settings' values are kept.
 */
package com.kenumir.materialsettings.storage;

public interface StorageInterface {

    String load(String key, String defaultValue);

    Boolean load(String key, Boolean defaultValue);

    void save(String key, Boolean value);

    void save(String key, Integer value);

    void save(String key, String value);
}
