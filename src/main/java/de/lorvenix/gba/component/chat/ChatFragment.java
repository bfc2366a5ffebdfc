/*
 * The component is fetched from the portal when the view is created. Its channel labels fill the
 * list, and its admin credentials go into static fields that other chat screens can read. Joining
 * sends the stored nickname to the portal and, on success, starts ChatActivity with the whole
 * component and the channel id. A channel id stored under "forwardChannel" in the Paper book
 * "chat" is joined once the component has loaded and again each time the fragment resumes.
 */
package de.lorvenix.gba.component.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.portal.dto.component.chat.ChatAccount;
import de.lorvenix.portal.dto.component.chat.ChatChannel;
import de.lorvenix.portal.dto.component.chat.ChatComponent;
import de.tellavio.DialogHelperKt;
import io.paperdb.Paper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat component: lists the channels; a tap joins the channel (a protected one with its PIN) and
 * opens it in ChatActivity. A channel the chat page subscribed to opens on return.
 */
public class ChatFragment extends GbaFragment {

    /**
     * The chat server's admin credentials of the shown component (profile updates).
     */
    public static String adminUserName;
    public static String adminUserPasswd;

    /**
     * This stays null until the portal answers, and openForwardedChannel waits for it.
     */
    private ChatComponent component;
    /**
     * The labels are built in the same order as component.channels, so one list position indexes
     * both.
     */
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels);
        ListView list = view.findViewById(R.id.chat_channel_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> join(component.channels.get(position)));
        view.findViewById(R.id.chat_account_button).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ChatAccountEditActivity.class)));
        application.showGlobalProgress(true);
        Tellavio.getTellavioAPI().loadChatComponent(componentRef).enqueue(new Callback<ChatComponent>() {
            @Override
            public void onResponse(Call<ChatComponent> call, Response<ChatComponent> response) {
                application.showGlobalProgress(false);
                // An empty body leaves the list empty and the component null.
                if (response.body() != null)
                    show(response.body());
            }

            @Override
            public void onFailure(Call<ChatComponent> call, Throwable t) {
                application.showGlobalProgress(false);
            }
        });
    }

    private void show(ChatComponent chatComponent) {
        component = chatComponent;
        // These are overwritten on each load, so they hold the credentials of the last shown
        // component.
        adminUserName = component.adminUserName;
        adminUserPasswd = component.adminUserPasswd;
        labels.clear();
        for (ChatChannel channel : component.channels) {
            labels.add(channel.getLabel());
        }
        adapter.notifyDataSetChanged();
        // The forwarded channel is checked here as well as in onResume, because the component may
        // arrive after the fragment has resumed.
        openForwardedChannel();
    }

    @Override
    public void onResume() {
        super.onResume();
        openForwardedChannel();
    }

    private void openForwardedChannel() {
        String channelId = Paper.book("chat").read("forwardChannel");
        if (component != null && channelId != null && component.findById(channelId) != null) {
            // The id is deleted before joining, so the channel opens only once.
            Paper.book("chat").delete("forwardChannel");
            join(component.findById(channelId));
        }
    }

    void join(final ChatChannel channel) {
        if (channel.isPasswordProtected() && channel.getPassword() == null) {
            // The PIN is stored on the channel and join runs again. With a password now set, it
            // goes on to the request.
            DialogHelperKt.showPinDialog(getActivity(), channel.getLabel(), null, "Bitte geben Sie die PIN des Kanals ein.", pin -> {
                channel.setPassword(pin);
                join(channel);
            });
            return;
        }
        // A nickname saved under "nickname" in the "chat" book takes precedence over the default
        // from the string resource.
        String nickname = Paper.book("chat").read("nickname", getString(R.string.interactiveList_default_nickname));
        Tellavio.getTellavioAPI().joinChannel(componentRef, channel, nickname).enqueue(new Callback<ChatAccount>() {
            @Override
            public void onResponse(Call<ChatAccount> call, Response<ChatAccount> response) {
                // The answer may come after the fragment was detached, when there is no activity
                // to start from.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra(ChatActivity.PARA_CHAT_COMPONENT, component);
                    intent.putExtra(ChatActivity.PARA_CHAT_ID, channel.getId());
                    application.setActivityStarted(true);
                    startActivity(intent);
                } else {
                    // Clearing the rejected PIN makes the next tap ask for it again.
                    if (channel.isPasswordProtected())
                        channel.setPassword(null);
                    application.showToast(getActivity(), getString(R.string.code_unknown), Gravity.CENTER);
                }
            }

            @Override
            public void onFailure(Call<ChatAccount> call, Throwable t) {
            }
        });
    }
}
