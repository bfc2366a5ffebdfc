/*
 * Supplies the BonusCampaign for a LoadComponentEvent by a blocking Tellavio API call using the
 * event's componentRef.
 */
package de.lorvenix.gba.component.bonuscampaign;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.BonusCampaign;

public class BonusCampaignLoader extends AbstractComponentLoader<BonusCampaign> {


    public BonusCampaignLoader() {
        super(BonusCampaign.class);
    }

    @Override
    protected BonusCampaign loadComponent(LoadComponentEvent event) throws Exception {

        // execute() blocks the calling thread; a non-success response yields a null body.
        return Tellavio.getTellavioAPI().getBonusCampaign(event.componentRef).execute().body();

    }
}
