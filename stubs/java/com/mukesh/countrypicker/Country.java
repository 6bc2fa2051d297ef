/*
 * Stand-in for CountryPicker (com.mukesh.countrypicker), which is not served from Maven Central: a
 * country from the JVM's locale data (ISO 3166 code and display name). The locale data has no
 * dialling codes, so the dial code is empty, and every flag is the same plain placeholder picture.
 */
package com.mukesh.countrypicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country {

    /** Placeholder shown for every flag: the platform's map picture. */
    static final int PLACEHOLDER_FLAG = android.R.drawable.ic_dialog_map;

    private final String code;
    private final String name;
    private final String dialCode;
    private final int flag;

    private Country(String code, String name, String dialCode, int flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }

    /** The country with this ISO 3166 alpha-2 code (any case), or null when there is none. */
    public static Country getCountryByISO(String countryIsoCode) {
        if (countryIsoCode == null) return null;
        String code = countryIsoCode.toUpperCase(Locale.ROOT);
        for (String isoCode : Locale.getISOCountries()) {
            if (isoCode.equals(code)) {
                return forCode(isoCode);
            }
        }
        return null;
    }

    /** Every country the locale data knows, sorted by name. */
    public static List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<>();
        for (String isoCode : Locale.getISOCountries()) {
            countries.add(forCode(isoCode));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return countries;
    }

    private static Country forCode(String isoCode) {
        return new Country(isoCode, new Locale("", isoCode).getDisplayCountry(), "", PLACEHOLDER_FLAG);
    }
}
