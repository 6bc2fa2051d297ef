/*
 * Stand-in for CountryPicker (com.mukesh.countrypicker), which is not served from Maven Central:
 * what the picker reports when a country is tapped.
 */
package com.mukesh.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
