/*
 * Fetches the barcodes assigned to this device from the server and stores each one in the
 * "barcodes" Paper book under its server id. They are stored as the BarcodeEntity records that
 * BarcodeValidator reads when a scan comes in. The loader only fills that cache: every path of
 * loadComponent returns null.
 */
package de.lorvenix.gba.component.qrcodes;

import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.Barcode;
import de.lorvenix.portal.dto.Barcodes;

import io.paperdb.Paper;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * This loader loads all barcodes for this device into the paper-db
 */
public class BarcodesLoader extends AbstractComponentLoader<Barcodes> {
    public BarcodesLoader() {
        super(Barcodes.class);
    }

    @Override
    public Barcodes loadComponent(LoadComponentEvent event) {

        if (!application.weAreOnline())
            return null;

        if (!event.needsRefresh) {
            // already loaded
            return null;
        }

        try {
            Call<Barcode[]> callPi = Tellavio.getTellavioAPI().loadBarcodesForDevice(application.getAppId(), deviceUUID);
            List<Barcode> codes = Arrays.asList(callPi.execute().body());
            for (Barcode newCode : codes) {
                BarcodeEntity be = new BarcodeEntity();
                be.uuid = newCode.getId();
                be.componentId = newCode.getComponentSpecificationId();
                be.score = newCode.getScore();
                // Stores the validation type as its ordinal, which BarcodeEntity.isSingle compares
                // against the single-scan ordinal.
                be.type = newCode.getBarcodeValidationType().ordinal();


                // Writing under the same id replaces an earlier entry; ids missing from the
                // response stay in the book.
                Paper.book("barcodes")
                        .write(newCode.getId(), be);
            }
        } catch (Throwable e) {
            // A failure partway through keeps the barcodes already written and is only logged.
            Log.e(BarcodesLoader.class.getSimpleName(), "problem loading barcodes", e);
        }

        return null;
    }
}
