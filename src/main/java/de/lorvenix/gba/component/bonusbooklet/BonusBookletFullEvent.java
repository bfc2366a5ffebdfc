/*
 * Carries a booklet that has just become full, together with its component reference.
 */
package de.lorvenix.gba.component.bonusbooklet;

import de.lorvenix.portal.dto.component.BonusBooklet;

public class BonusBookletFullEvent {
    public BonusBooklet booklet;
    public String componentId;
    public BonusBookletFullEvent(BonusBooklet booklet, String componentId) {
        this.booklet = booklet;
        this.componentId = componentId;
    }
}
