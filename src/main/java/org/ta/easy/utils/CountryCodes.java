package org.ta.easy.utils;

import com.hbb20.CCPCountry;

// Phone country code ("380") of a country ("ua"), "" when unknown
public class CountryCodes {

    public String returnCode(String nameCode) {
        for (CCPCountry country : CCPCountry.getLibraryMasterCountriesEnglish()) {
            if (country.getNameCode().equalsIgnoreCase(nameCode)) return country.getPhoneCode();
        }
        return "";
    }
}
