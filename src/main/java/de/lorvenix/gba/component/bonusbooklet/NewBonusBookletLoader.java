package de.lorvenix.gba.component.bonusbooklet;

import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.component.loaders.DeviceInfoLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.BonusBookletResultDTO;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.component.BonusBooklet;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.IOUtils;

import retrofit2.Response;

/**
 * Load the current BonusBooklet, sync it if needed and request a new bonusbooklet from the server
 */

public class NewBonusBookletLoader extends AbstractComponentLoader<BonusBookletResultDTO> {

    public NewBonusBookletLoader() {
        super(BonusBookletResultDTO.class);

    }

    @Override
    protected BonusBookletResultDTO loadComponent(LoadComponentEvent event) throws Exception {

        // general precondition
        /* get a booklet.
            The Booklet either comes from the cache or is a new booklet (request from server)
            General Problems:
            1.     Handle "Server errors" (OK / NOK : Message to user)
            2.     Handle "Booklet Messages"
                        - Booklet not yet full / sync)
                        - Booklet already full / sync ok
                        - Problem (Broken booklet)
            3.     Protect against multiple BonusBooklets
         */

        BonusBooklet booklet = BonusBookletLoader.getInstance().loadComponent(event);
        String localRef = event.componentRef;
        if (booklet==null) {
            // TODO special error handling application down etc
            return null;
        }
        if (!booklet.isSynced()) {
            booklet = syncBonusBookletToServer(booklet,localRef);
            if (!booklet.isSynced()) {
                return new BonusBookletResultDTO(booklet, BonusBookletResultDTO.RESULT_OK);
            }
        }

        /* Open issues at this state:
            There is still the problem that we don't know, if this booklet is complete...
         */

        try {
            Response<BonusBooklet> response = Tellavio.getTellavioAPI().getNewBonusBooklet(localRef).execute();
            if (!response.isSuccessful()) {
                // TODO ask user to (re) try later or newer...
                return  new BonusBookletResultDTO(booklet, BonusBookletResultDTO.COUPON_EXPIRED);
            }
            BonusBooklet newBooklet = response.body();
            newBooklet.setLastServerUpdate(new Date());

            // load stamp image
            URL url = new URL(newBooklet.getStampImageUrl());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream in = url.openStream();
            IOUtils.copy(in,baos);
            IOUtils.closeQuietly(in);
            newBooklet.setStampImage(baos.toByteArray());

            // load DeviceInfo also for followup Request...
            DeviceInfoLoader.getInstance().loadComponent(new LoadComponentEvent(DeviceInfo.class,null,true));
            return new BonusBookletResultDTO(newBooklet, BonusBookletResultDTO.RESULT_OK);

        } catch (Exception e) {
            Log.e(BonusBookletLoader.class.getSimpleName(), "error get new bonusbooklet " + event.componentRef, e);
            return  new BonusBookletResultDTO(null, BonusBookletResultDTO.CONNECTION_PROBLEM);
        }
    }



    /* Try to sync booklet to the server
         TODO: Bulk validation
         -     In case Barcodes have already been entered:
         -         The Server could possibly check the validity of those bonusbooklets with a validation request
         -         this should be supported through a "generic validator service"
     */
    private BonusBooklet syncBonusBookletToServer(BonusBooklet booklet, String id) {

        BonusBooklet bonusBooklet = booklet;
        try {

            // we have something to sync
            Response<BonusBooklet> response = Tellavio.getTellavioAPI().syncBonusBookletToServer(application.getAppId(),booklet).execute();

            if (!response.isSuccessful()) {
                return bonusBooklet;
            }

            bonusBooklet = response.body();
            bonusBooklet.setLastServerUpdate(new Date());

            // Load Stampimage
            URL url = new URL(bonusBooklet.getStampImageUrl());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream in = url.openStream();
            IOUtils.copy(in, baos);
            IOUtils.closeQuietly(in);
            bonusBooklet.setStampImage(baos.toByteArray());

            bonusBooklet.setSynced(true);

            getRestAPIUrl("bonusbooklet/"+id);
            Paper.book("bonusbooklet").write(id,bonusBooklet);

        } catch (Exception e) {
            Log.e("error sync booklet","",e);
        }
        return bonusBooklet;
    }
}
