package com.bravolor.mainmodel.helper.admanagment;

/** The category of an app in the app list. */
public class AppCategory {
    public final String name;

    public AppCategory(String name) {
        this.name = name;
    }
}
