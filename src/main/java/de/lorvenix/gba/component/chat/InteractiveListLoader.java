/*
 * Fetches an InteractiveList for the event's component reference from the remote API, blocking the
 * calling thread, with an optional status filter; it returns null if the call fails or the
 * response has no body.
 */
package de.lorvenix.gba.component.chat;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.InteractiveList;

public class InteractiveListLoader extends AbstractComponentLoader<InteractiveList> {

    public InteractiveListLoader() {
        super(InteractiveList.class);
    }

    @Override
    public InteractiveList loadComponent(LoadComponentEvent event) {
        int numberArgs = event.args.size();
        InteractiveList result = null;
        String status = null;
        // With exactly one argument, that argument must be a Boolean. It is sent as the lowercase
        // string "true" or "false". With any other argument count, status stays null.
        if(numberArgs==1) {
            status = ((Boolean) event.args.get(0)).toString().toLowerCase();
        }

        try {
            retrofit2.Response<InteractiveList> resp = Tellavio.getTellavioAPI().loadInteractiveList(event.componentRef, status).execute();
            result = resp.body();
        } catch (Throwable e) {

        }
        // Any Throwable from the call is swallowed, so null covers both a thrown error and a
        // non-success response, whose body is null.
        return result;
    }
}
