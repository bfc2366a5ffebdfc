package de.lorvenix.gba.component.sportausweis;

import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;
import io.paperdb.Paper;

/**
 * The cards added on this device, as DSACardInstanceLoader keeps them in the component's book.
 */
public class DSACardListLoader extends AbstractComponentLoader<DSAWS_IDCardList> {

    public DSACardListLoader() {
        super(DSAWS_IDCardList.class);
    }

    @Override
    protected DSAWS_IDCardList loadComponent(LoadComponentEvent event) {
        return Paper.book(event.componentRef).read("list", new DSAWS_IDCardList());
    }
}
