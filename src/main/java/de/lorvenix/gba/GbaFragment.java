/*
 * Base fragment for components. onCreate takes the GbaApplication from the host activity, copies
 * whichever of the four known arguments are present and registers on the shared EventBus once.
 * onDestroy unregisters, so subclass handler methods get events only between those two calls.
 */
package de.lorvenix.gba;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import de.greenrobot.event.NoSubscriberEvent;

/**
 * Base fragment that reads its component arguments and subscribes itself to the default EventBus
 * while it lives.
 */
public class GbaFragment extends Fragment implements IGbaFragment {

    public static final String COMPONENT_REF_PARAM = "componentRef";
    public static final String COMPONENT_TITLE = "componentTitle";
    public static final String COMPONENT_NAME = "componentName";
    public static final String COMPONENT_ICON = "componentIconResId";

    protected GbaApplication application;
    protected String componentRef;
    protected String componentTitle;
    protected String componentName;
    protected int iconResId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires GbaApplication to be the app's Application class.
        application = (GbaApplication) getActivity().getApplicationContext();

        if (getArguments() != null) {
            if (getArguments().containsKey(COMPONENT_REF_PARAM))
                componentRef = getArguments().getString(COMPONENT_REF_PARAM);

            // iconResId stays 0 when no icon argument is given.
            if (getArguments().containsKey(COMPONENT_ICON))
                iconResId = getArguments().getInt(COMPONENT_ICON);

            if (getArguments().containsKey(COMPONENT_TITLE))
                componentTitle = getArguments().getString(COMPONENT_TITLE);

            if (getArguments().containsKey(COMPONENT_NAME))
                componentName = getArguments().getString(COMPONENT_NAME);
        }
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!application.getEventBus().isRegistered(this)) {
            application.getEventBus().register(this);
        }

    }

    @Override
    public void onDestroy() {
        application.getEventBus().unregister(this);
        super.onDestroy();
    }

    protected void postEvent(Object event) {
        application.getEventBus().post(event);
    }

    /**
     * Always portrait, whatever the component.
     */
    @Override
    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Gives every subclass at least one onEvent method, which EventBus requires when it registers
     * a subscriber. It also receives the NoSubscriberEvent that EventBus posts for events no one
     * handles, and ignores it.
     */
    public void onEvent(NoSubscriberEvent evt) {
        // silent
    }

}
