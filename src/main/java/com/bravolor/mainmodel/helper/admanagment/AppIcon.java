package com.bravolor.mainmodel.helper.admanagment;

/** The address of an app's icon by language, with %s where the package id goes. */
public class AppIcon {
    public final LocaleString paths;

    public AppIcon(LocaleString paths) {
        this.paths = paths;
    }

    public String getPath(String language) {
        return paths.getText(language);
    }
}
