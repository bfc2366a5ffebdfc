/*
 * Holds a card list; removeCard drops the first card whose id equals the argument's id.
 */
package de.lorvenix.portal.dto.component.dsa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DSAWS_IDCardList implements Serializable {
	public List<DSAWS_IDCardInstance> cards = new ArrayList<DSAWS_IDCardInstance>();

	public void removeCard(DSAWS_IDCardInstance updated) {
		this.cards.remove(updated);
	}
}
