package com.dranomex.leader.biot.contracts;

/**
 * Build flavour switches of the app. This build is the plain exhibition app: no forum/fam-trip
 * wording, no Cemat layout offsets, programme split into date tabs, main menu with sections.
 */
public class AppContract {

    public static boolean isExpoForum() {
        return false;
    }

    public static boolean isCematMode() {
        return false;
    }

    public static boolean isExpoProgramWithDate() {
        return true;
    }

    public static boolean isMenuWithoutSections() {
        return false;
    }
}
