package de.lorvenix.gba.component.qrcodes;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.GsonBuilder;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BarcodeValidator {

    /**
     * Reads the Base64 "data" query parameter as JSON into a map. Returns null when the parameter
     * is absent; decode and parse errors go to the caller.
     */
    public static HashMap<String, String> decode(String url) throws Exception {
        Uri uri = Uri.parse(url);
        String dataParam = uri.getQueryParameter("data");
        if (dataParam == null) {
            return null;
        } else {
            byte[] data = Base64.decode(dataParam, Base64.DEFAULT);
            String callbackString = new String(data);
            HashMap<String,String> callbackObject = new GsonBuilder().create().fromJson(callbackString, HashMap.class);
            return callbackObject;
        }
    }

    /**
     * Check if barcode-string is a valid barcode, valid for the calling component and ok to be accepted
     *
     * @param barcodeString
     * @param componentRef
     * @return scandate if scan-date needs to be returned, barcode object otherwise (or null if invalid)
     */
    public static Object validateBarcode(String barcodeString, String componentRef) {
        String idParam = null;
        // Only strings starting with "http" are decoded, which covers https too; anything else is
        // rejected before storage is touched.
        if (!barcodeString.startsWith("http"))
            return null;
        try {
            HashMap<String, String > barcode = decode(barcodeString);
            if (barcode == null) {
                return null;
            }
            String componentSpecificationId = barcode.get("componentSpecificationId");
            idParam = barcode.get("id");
            if (idParam == null || componentSpecificationId == null)
                return null;

            BarcodeEntity e = Paper.book("barcodes").read(idParam);

            if (e == null)
                return null;

            // The barcode must belong to its stored component and to the component asking. Both
            // checks must pass.
            if (!componentSpecificationId.equals(e.componentId))
                return null;

            if (!componentSpecificationId.equals(componentRef))
                return null;

            // Every accepted scan is appended before the mode is checked, so a repeated
            // single-mode scan is still recorded and the list keeps growing.
            List<Date> scans = Paper.book("scans").read(e.uuid, new ArrayList<>());
            scans.add(new Date());
            Paper.book("scans").write(e.uuid, scans);

            if (!e.isSingle()) {
                return e;
            } else {
                // single-mode:
                // +return scan-date if already scanned, to allow component to show error
                // +return scan-date first scan to allow component to show correct
                if (e.isSingle() && scans.size() > 1) {
                    // On a second or later single-mode scan, the first scan's Date is returned
                    // instead of the entity, so callers can tell a repeat from a valid scan.
                    return scans.get(0);
                } else {
                    return e;
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed payload, gives null just like an invalid barcode.
            Log.e("error parsing barcode", String.valueOf(e.getMessage()));
            return null;
        }
    }
}
