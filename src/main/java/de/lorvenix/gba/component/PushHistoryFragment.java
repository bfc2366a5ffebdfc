/*
 * Shows the history of push notifications for a component as rows under an optional header image.
 * The component is fetched once per activity creation, and its rows are built by
 * HistoryListAdapter from the component's notification list. Each row takes its text and
 * background colours from the component and shows share, in-app link and web link buttons
 * according to the notification's fields. Bus registration in onActivityCreated is paired with the
 * unregister in onDestroy.
 */
package de.lorvenix.gba.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.PushNotification;
import de.lorvenix.portal.dto.component.PushHistoryComponent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the push history over the Tellavio API and reposts the result on the event bus. The list is
 * then built in onEventMainThread on the main thread.
 */
public class PushHistoryFragment extends android.app.ListFragment {
    /**
     * Set in onActivityCreated and used by the callbacks and the event handler.
     */
    GbaApplication application;
    ListView listView;
    ImageView imageView;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.application = (GbaApplication) getActivity().getApplicationContext();
        String componentRef = getArguments().getString("componentRef");
        // The guard avoids a second registration when the activity is recreated.
        if (!application.getEventBus().isRegistered(this)) {
            application.getEventBus().register(this);
        }
        application.showGlobalProgress(true);
        // Retrofit's enqueue runs the request off the main thread; the body is then reposted on
        // the bus.
        Tellavio.getTellavioAPI().loadPushHistoryComponent(componentRef).enqueue(new Callback<PushHistoryComponent>() {
            @Override
            public void onResponse(Call<PushHistoryComponent> call, Response<PushHistoryComponent> response) {
                application.showGlobalProgress(false);
                // Error responses carry no body
                if (response.body() != null) {
                    application.getEventBus().post(response.body());
                }
            }

            @Override
            public void onFailure(Call<PushHistoryComponent> call, Throwable t) {
                // A failed call only hides the progress, so the list stays empty and no message is
                // shown.
                application.showGlobalProgress(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_history, container, false);
    }

    /**
     * Each delivery installs a new adapter on the list found by android.R.id.list; the header
     * image loads only when its URL is non-empty.
     */
    public void onEventMainThread(PushHistoryComponent component) {
        application.showGlobalProgress(false);
        this.listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setAdapter(new HistoryListAdapter(getActivity(), component));
        if (StringUtils.isNotEmpty(component.getHeaderImageUrl())) {
            imageView = (ImageView) getView().findViewById(R.id.pushHistoryImage);
            application.getImageLoader().load(imageView, component.getHeaderImageUrl(), false);
        }
    }


    /**
     * Reads rows straight from the component's notification list by position, the same list given
     * to the ArrayAdapter superclass.
     */
    static class HistoryListAdapter extends ArrayAdapter<PushNotification> {
        Context context;
        PushHistoryComponent component;
        GbaApplication application;

        public HistoryListAdapter(Context context, PushHistoryComponent component) {
            super(context, R.layout.push_notification_row, R.id.pushNotificationLabel, component.getNotifications());
            this.context = context;
            this.component = component;
            this.application = (GbaApplication) context.getApplicationContext();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so no state
            // carries over from another notification.
            View view = inflater.inflate(R.layout.push_notification_row, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.pushNotificationIcon);
            Glide.with(application).load(application.getAppIconRes()).into(icon);
            TextView label = (TextView) view.findViewById(R.id.pushNotificationLabel);
            TextView date = (TextView) view.findViewById(R.id.pushNotificationDate);
            ImageView image = (ImageView) view.findViewById(R.id.pushNotificationImage);
            FloatingActionButton url = (FloatingActionButton) view.findViewById(R.id.pushNotificationUrl);
            FloatingActionButton link = (FloatingActionButton) view.findViewById(R.id.pushNotificationLink);
            FloatingActionButton share = (FloatingActionButton) view.findViewById(R.id.pushNotificationShare);
            // Color.parseColor throws on an unknown string; the catch keeps the layout's colours,
            // and a bad message colour also skips the date colour after it.
            try {
                if (StringUtils.isNotEmpty(component.getMessageTextColor())) {
                    label.setTextColor(Color.parseColor(component.getMessageTextColor()));
                }
                if (StringUtils.isNotEmpty(component.getDateTextColor())) {
                    date.setTextColor(Color.parseColor(component.getDateTextColor()));
                }
            } catch (Throwable t) {
            }
            final PushNotification notification = component.getNotifications().get(pos);
            label.setText(notification.getMessage());
            // A null dispatch date leaves the date view with its layout text.
            if (notification.getDispatchDate() != null) {
                date.setText(notification.getDispatchDate().toLocaleString());
            }

            if (StringUtils.isNotEmpty(notification.getImageUrl())) {
                application.getImageLoader().load(image, notification.getImageUrl(), false);
            }

            try {
                // The second colour overrides the first on even positions: rows 0, 2, 4 get
                // backgroundColor2 and rows 1, 3 get backgroundColor. An invalid first colour also
                // skips the second.
                if (StringUtils.isNotEmpty(component.getBackgroundColor())) {
                    view.setBackgroundColor(Color.parseColor(component.getBackgroundColor()));

                }
                if (pos % 2 == 0 && StringUtils.isNotEmpty(component.getBackgroundColor2())) {
                    view.setBackgroundColor(Color.parseColor(component.getBackgroundColor2()));
                }
            } catch (IllegalArgumentException e) {
                // An unknown colour leaves the row's background as it is.
            }
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(notification);
                }
            });
            // The in-app link button appears only when the notification names a component, and
            // posts it on the bus for navigation.
            if (notification.getComponentId() != null) {
                link.setVisibility(View.VISIBLE);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        application.getEventBus().post(new SelectComponentEvent(notification.getComponentId()));
                    }
                });
            } else {
                link.setVisibility(View.GONE);
            }
            // The "http" prefix admits both http and https links; other schemes get no web button.
            if (StringUtils.isNotEmpty(notification.getUrl()) && notification.getUrl().startsWith("http")) {
                url.setVisibility(View.VISIBLE);
                url.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        application.setActivityStarted(true);
                        // The cast needs an Activity context, which onEventMainThread supplies via
                        // getActivity().
                        SpecialUrlHandler.openInCromeTab((Activity) context, Uri.parse(notification.getUrl()));
                    }
                });
            } else {
                url.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Shares the message and the URL on separate lines through the system chooser.
         */
        private void share(PushNotification notification) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, notification.getMessage() + "\n" +
                    notification.getUrl());
            application.setActivityStarted(true);
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.aos_share_chooser_label)));
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the register in onActivityCreated.
        application.getEventBus().unregister(this);
        super.onDestroy();
    }
}
