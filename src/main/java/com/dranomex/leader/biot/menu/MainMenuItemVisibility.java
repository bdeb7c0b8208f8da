/*
 * Three-state flag, where MainMenuSection decides AUTO by item count.
 */
package com.dranomex.leader.biot.menu;

public enum MainMenuItemVisibility {
    TRUE, FALSE, AUTO
}
