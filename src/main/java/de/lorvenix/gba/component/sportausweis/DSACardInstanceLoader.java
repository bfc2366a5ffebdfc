/*
 * Adds one card: the server is asked for the card instance matching a card number, birthday and
 * zip code, sized to half the screen. On success the instance is appended to the "list" entry of
 * the Paper book named by the component reference and then returned. On any failure an empty
 * instance carrying a registration error is returned, which DSAMainFragment shows as a toast.
 */
package de.lorvenix.gba.component.sportausweis;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * - Loadargs are cardId, birthday, zipcode
 */
public class DSACardInstanceLoader extends AbstractComponentLoader<DSAWS_IDCardInstance> {

    public DSACardInstanceLoader() {
        super(DSAWS_IDCardInstance.class);
    }


    @Override
    public String getRestAPIUrl(String componentRef) {
        return super.getRestAPIUrl("dsaws/card-instance/" + componentRef);
    }


    @Override
    public DSAWS_IDCardInstance loadComponent(LoadComponentEvent componentEvent) throws Exception {
        String baseUrl = getRestAPIUrl(componentEvent.componentRef);
        // Half the screen in each direction, e.g. a 1080x1920 screen requests 540x960.
        int width = application.getScreenWidth() / 2;
        int height = application.getScreenHeight() / 2;
        String targetUrl = baseUrl + "/" + width + "/" + height
                + "?cardId=" + componentEvent.args.get(0).toString()
                + "&birthday=" + componentEvent.args.get(1)
                + "&zipcode=" + componentEvent.args.get(2);

        DSAWS_IDCardInstance cardInstance = null;

        try {
            Call<DSAWS_IDCardInstance> call = Tellavio.getTellavioAPI().loadDSACardInstance(componentEvent.componentRef, width, height,
                    componentEvent.args.get(0).toString(), String.valueOf(componentEvent.args.get(1)), String.valueOf(componentEvent.args.get(2)));
            Response<DSAWS_IDCardInstance> response = call.execute();
            // A non-success response becomes an IOException whose message is the HTTP status code,
            // so the catch block can turn that code into an error text.
            if (!response.isSuccessful()) {
                throw new IOException(String.valueOf(response.code()));
            }
            cardInstance = response.body();
            // Without a thumbnail the landscape image stands in, since the list adapter loads only
            // the thumbnail.
            if (cardInstance.getImage().cardImageThumbnail == null)
                cardInstance.getImage().cardImageThumbnail = cardInstance.getImage().cardImageLandscape;

            // Read, append, write of the cached list; adding the same card twice stores it twice.
            DSAWS_IDCardList list = Paper.book(componentEvent.componentRef).read("list", new DSAWS_IDCardList());
            list.cards.add(cardInstance);

            Paper.book(componentEvent.componentRef)
                    .write("list", list);

        } catch (Exception e) {
            cardInstance = new DSAWS_IDCardInstance();
            // A message containing 510 gets a fixed registration hint; any other message is shown
            // as it is.
            if (e.getMessage().contains("510"))
            {
                cardInstance.setRegistrationError("Sie haben sich noch nicht auf www.sportausweis.de registriert.");
            }
            else {
                cardInstance.setRegistrationError(e.getMessage());
            }
        }

        return cardInstance;

    }
}
