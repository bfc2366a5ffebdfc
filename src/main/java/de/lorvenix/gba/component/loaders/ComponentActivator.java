/*
 * Activates a component on the server by PIN, QR code or beacon and returns the outcome as a
 * ComponentActivatorResponse, which the registry posts on the bus. The first event argument picks
 * the activation type and the optional second one carries the code. Request failures become a
 * response with success false rather than an exception. Beacon activations post no progress events
 * and record the activation time per component in local storage.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.ShowIntermediateProgressEvent;
import de.lorvenix.portal.dto.DeviceInfo;

import io.paperdb.Paper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ComponentActivator extends AbstractComponentLoader<ComponentActivator.ComponentActivatorResponse>  {

    public static String TYPE_PIN = "pin";
    public static String TYPE_QR = "qrcode";
    public static String TYPE_BEACON = "beacon";
    public static String TYPE_SILENT = "silent";

    public ComponentActivator() {
        super(ComponentActivatorResponse.class);
    }

    @Override
    protected ComponentActivatorResponse loadComponent(LoadComponentEvent event) throws Exception {
        String type = event.args.get(0).toString();
        String code = null;
        if(event.args.size()>1) {
            code = event.args.get(1).toString();
        }
        Call<ComponentActivatorResponse> call = null;
        if(TYPE_PIN.equals(type)) {
            call = Tellavio.getTellavioAPI().activateComponentByPIN(event.componentRef, code );
        } else if(TYPE_QR.equals(type)) {
            call = Tellavio.getTellavioAPI().activateComponentByQRCode(event.componentRef, code);
        } else if(TYPE_BEACON.equals(type)) {
            call = Tellavio.getTellavioAPI().activateComponentByBeacon(event.componentRef);
        }
        // Any type other than pin, qrcode or beacon, silent included, leaves call null and returns
        // null here, so the registry posts nothing.
        if(call==null) return null;
        ComponentActivatorResponse resp = null;
        try {
            if(!TYPE_BEACON.equals(type)) {
                // The request is bracketed by two progress events, this one and the one in
                // finally, so they always come in pairs.
                application.getEventBus().post(new ShowIntermediateProgressEvent());
            }
            Response<ComponentActivatorResponse> apiResp = call.execute();
            if(apiResp.isSuccessful()) {
                resp = apiResp.body();
                // success, type and quiet are transient, so they are not part of the serialized
                // form and hold only for this in-memory object.
                resp.success = true;
                resp.type = type;
                if(TYPE_SILENT.equals(type)){
                    resp.quiet = true;
                }
                if(TYPE_BEACON.equals(type)) {
                    resp.quiet = true;
                    // Writes the current time under the component ref in the "beacons" book,
                    // replacing the time of an earlier activation of the same component.
                    Paper.book("beacons").write(event.componentRef, new Date());
                }
            } else {
                resp = new ComponentActivatorResponse();
                resp.success = false;
                resp.type = type;
            }
        } catch (Exception ex) {
            resp = new ComponentActivatorResponse();
            resp.success = false;
            resp.type = type;
        } finally {
            if(!TYPE_BEACON.equals(type)) {
                application.getEventBus().post(new ShowIntermediateProgressEvent());
            }
        }
        return resp;
    }


    public static class ComponentActivatorResponse implements Serializable {
        public String activatedComponent;
        public List<String> activatedComponents = new ArrayList<>();
        public List<String> deactivatedComponents = new ArrayList<>();
        public boolean processed = false;
        public DeviceInfo deviceInfo;
        public transient boolean success;
        public transient String type;
        public transient boolean quiet = false;
    }
}
