/*
 * Loads the card component definition from the server and caches it in the default Paper book
 * under the component reference. The cached copy is the fallback when the call fails or returns no
 * body.
 */
package de.lorvenix.gba.component.sportausweis;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCard;

import io.paperdb.Paper;

import java.util.Date;

import retrofit2.Call;

public class DSADefaultIdCardLoader extends AbstractComponentLoader<DSAWS_IDCard> {

    public DSADefaultIdCardLoader() {
        super(DSAWS_IDCard.class);
    }


    @Override
    public String getRestAPIUrl(String componentRef) {
        return super.getRestAPIUrl("dsaws/card/" + componentRef);
    }


    @Override
    public DSAWS_IDCard loadComponent(LoadComponentEvent componentEvent) {
        getRestAPIUrl(componentEvent.componentRef);
        DSAWS_IDCard cardData = Paper.book().read(componentEvent.componentRef);

        // When offline it returns a new, empty card rather than the cached one.
        if (!application.weAreOnline())
        {
            return new DSAWS_IDCard();
        }

        Call<DSAWS_IDCard> call = Tellavio.getTellavioAPI().loadDSAs(componentEvent.componentRef);
        try {
            DSAWS_IDCard fresh = call.execute().body();
            // error responses carry no body, and the cached card stays
            if (fresh == null)
                return cardData;
            cardData = fresh;
            // Marks the time of this server update on the card before caching it.
            cardData.setLastServerUpdate(new Date());
            Paper.book().write(componentEvent.componentRef, cardData);
        }
        catch (Exception e)
        {
            // After an exception the cached card is returned, or null if none was stored.
            e.printStackTrace();
        }
        return cardData;
    }
}
