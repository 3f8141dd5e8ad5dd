/*
 * Stand-in for com.aurelhubert:ahbottomnavigation's item, which no registry here serves: a title
 * and an icon.
 */
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {
    final String title;
    final int drawableRes;

    public AHBottomNavigationItem(String title, int resource) {
        this.title = title;
        this.drawableRes = resource;
    }
}
