/*
 * Holds one device ability as its name, the simple name of the category class it was read from,
 * and whether it is on; DevAbilityPresenter fills and sorts these.
 */
package com.zenribex.ui;

public class AbilityItem {

    private String name;
    private String category;
    private boolean enabled;

    public String getName() {

        return name;
    }

    public String getCategory() {

        return category;
    }

    public boolean isEnabled() {

        return enabled;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setCategory(String category) {

        this.category = category;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }
}
