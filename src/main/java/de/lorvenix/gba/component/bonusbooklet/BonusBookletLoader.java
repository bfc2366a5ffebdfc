package de.lorvenix.gba.component.bonusbooklet;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.BonusBooklet;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * We need a simple Loader that simply retrieves a BonusBooklet from...
 * - The Cache or
 * - The Gba Server
 */

public class BonusBookletLoader extends AbstractComponentLoader<BonusBooklet> {

    // direct access in existing Loaders
    private static BonusBookletLoader INSTANCE;

    public static BonusBookletLoader getInstance() {
        return INSTANCE;
    }

    public BonusBookletLoader() {
        super(BonusBooklet.class);
        INSTANCE = this;
    }

    public void save(BonusBooklet booklet) {
        getRestAPIUrl("bonusbooklet/" + booklet.getId());
        Paper.book("bonusbooklet").write(booklet.getId(),booklet);
    }


    @Override
    public BonusBooklet loadComponent(LoadComponentEvent event) throws Exception {

        // todo : HACK !!!!!!!!!
        getRestAPIUrl("bonusbooklet/"+event.componentRef);

        // get saved bonusbooklet from cache if present
        BonusBooklet booklet = Paper.book("bonusbooklet").read(event.componentRef);


        // if offline : if booklet already saved, use it again...
        if (!application.weAreOnline()) {
            return booklet;
        }

        if (booklet!=null && !booklet.isSynced()) {
            return booklet;
        }

        // request bonusbooklet data from server
        BonusBooklet serverBooklet = Tellavio.getTellavioAPI().getBonusBooklet(event.componentRef).execute().body();

        // booklet param maybe null
        if (serverBooklet==null) {
            return null;
        }
        // update sync date to now :)
        serverBooklet.setLastServerUpdate(new Date());

        // load actual image
        URL url = new URL(serverBooklet.getStampImageUrl());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream in = url.openStream();
        IOUtils.copy(in,baos);
        IOUtils.closeQuietly(in);
        serverBooklet.setStampImage(baos.toByteArray());
        Paper.book("bonusbooklet").write(event.componentRef,serverBooklet);
        return serverBooklet;
    }
}
