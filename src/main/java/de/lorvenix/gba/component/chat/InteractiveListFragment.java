/*
 * Fragment that shows a server-rendered interactive list in a WebView and lets the user post
 * entries under a nickname. onViewCreated binds and configures the WebView. onActivityCreated then
 * requests the list over the event bus and loads the renderer page with Basic credentials and a
 * device id and nickname cookie. The InteractiveList reply arrives in onEventMainThread, which
 * stores it, decides whether the input row is shown and refreshes the options menu through
 * onPrepareOptionsMenu. Sending posts a LoadComponentEvent that carries the entry. Nicknames are
 * kept per componentRef in a Paper book.
 */
package de.lorvenix.gba.component.chat;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.InteractiveListEntry;
import de.lorvenix.portal.dto.component.InteractiveList;

import io.paperdb.Paper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InteractiveListFragment extends GbaFragment implements WebViewContainer {
   EditText chatMessage;
   WebView webView;
   InteractiveList mChat;
   FloatingActionButton sendButton;
   /**
    * Local subscription state. It starts true and is overwritten by isSubscribed on every
    * InteractiveList event.
    */
   boolean notifications = true;
   View mainLayout;

   /**
    * Key for the nickname inside the Paper book named by componentRef, so each list keeps its own
    * nickname.
    */
   static String PREF_NICKNAME = "interactiveList_nickname";

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setHasOptionsMenu(true);
      mainLayout = getView().findViewById(R.id.interactiveList_main);
      mainLayout.setBackgroundColor(application.getAppColor());

      chatMessage = (EditText) getView().findViewById(R.id.chatMessage);
      sendButton = (FloatingActionButton) getView().findViewById(R.id.sendChatButton);
      sendButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            sendMessage();
         }
      });
      // The global progress stays on until the InteractiveList reply reaches onEventMainThread.
      application.showGlobalProgress(true);
      LoadComponentEvent e = new LoadComponentEvent(InteractiveList.class, componentRef);
      application.getEventBus().post(e);

      // The page URL is the server URL plus "/interactiveListRenderer/" plus the componentRef.
      String chatUrl = application.getServerUrl() + "/interactiveListRenderer/" + componentRef;
      Map<String, String> extraHeaders = new HashMap<>();
      // NO_WRAP keeps line breaks out of the header value. For example, user "u" and password "p"
      // give "Basic dTpw".
      String basicAuth = "Basic " + new String(Base64.encode((application.getAppUser() + ":" + application.getAppPassword()).getBytes(), Base64.NO_WRAP));
      extraHeaders.put("Authorization", basicAuth);
      // The nickname is read once here, when the page loads.
      extraHeaders.put("Cookie", "deviceId=" + application.getDeviceUUID() + "; " +
            "nickname=" + getNickname() + "; domain=chatvendor.example; path=/");
      webView.loadUrl(chatUrl, extraHeaders);
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.interactivelist,container,false);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // This is item 0, the notification toggle. It starts hidden until onPrepareOptionsMenu
      // reveals it after the list has loaded. A tap flips the flag and posts it as the event's
      // argument.
      menu.add("Push an/aus").setIcon(R.drawable.ic_notifications_active_white_48dp)
            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
               @Override
               public boolean onMenuItemClick(MenuItem item) {
                  notifications = !notifications;
                  application.showGlobalProgress(true);
                  LoadComponentEvent e = new LoadComponentEvent(InteractiveList.class, componentRef);
                  e.args.add(notifications);
                  application.getEventBus().post(e);
                  return true;
               }
            }).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

      // This is item 1. onPrepareOptionsMenu relies on this order and shows the item only when the
      // list allows uploads.
      menu.add("Nickname").setIcon(R.drawable.ic_person_outline_white_48dp).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
         @Override
         public boolean onMenuItemClick(MenuItem menuItem) {
            showNicknameDialog();
            return true;
         }
      }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      // Before the list has loaded, the menu keeps its first state: the toggle is hidden and the
      // nickname item is visible.
      if (mChat != null) {
         MenuItem notifyItem = menu.getItem(0);
         if (notifications) {
            notifyItem.setIcon(R.drawable.ic_notifications_active_white_48dp);
         } else {
            notifyItem.setIcon(R.drawable.ic_notifications_off_white_48dp);
         }
         notifyItem.setVisible(true);

         MenuItem uploadItem = menu.getItem(1);
         if (!mChat.isUploadEnabled()) {
            uploadItem.setVisible(false);
         } else {
            uploadItem.setVisible(true);
         }
      }
   }

   private boolean isNicknameSet() {
      String nick = getNickname();
      // A stored value equal to the default string counts as unset. A user who types exactly the
      // default name is therefore asked again on every send.
      return !nick.equals(getString(R.string.interactiveList_default_nickname));
   }

   private String getNickname() {
      // Falls back to the default nickname string when nothing is stored for this componentRef.
      return Paper.book(componentRef).read(PREF_NICKNAME, getString(R.string.interactiveList_default_nickname));
   }


   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      webView = (WebView) view.findViewById(R.id.interactiveList_webview);
      // The webView field is assigned before the configurer receives this fragment, which exposes
      // the field through getWebView.
      WebViewCofigurer.configureWebViewWithDefaults(getActivity(), this);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   public void onEventMainThread(InteractiveList list) {
      application.showGlobalProgress(false);
      mChat = list;
      // The server's subscription state replaces the local toggle, including right after a toggle
      // request.
      notifications = list.isSubscribed();
      if (StringUtils.isNotEmpty(list.getBackgroundColor())) {
         mainLayout.setBackgroundColor(Color.parseColor(list.getBackgroundColor()));
      }
      // A list that doesn't allow uploads hides the input row unless the app is in admin mode. The
      // WebView is then stretched to fill its parent.
      if (!list.isUploadEnabled() && !application.isAdminMode()) {
         chatMessage.setVisibility(View.INVISIBLE);
         sendButton.setVisibility(View.INVISIBLE);

         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

         webView.setLayoutParams(params);

      } else {
         chatMessage.setVisibility(View.VISIBLE);
         sendButton.setVisibility(View.VISIBLE);
      }
      // Triggers onPrepareOptionsMenu so the menu matches the loaded list.
      getActivity().invalidateOptionsMenu();
   }

   /**
    * The entry has reached the server: show the board again with it.
    */
   public void onEventMainThread(InteractiveListEntry entry) {
      webView.reload();
   }

   public void sendMessage() {
      // Without a nickname the dialog opens instead, and the typed message stays in the field for
      // a retry.
      if (!isNicknameSet()) {
         showNicknameDialog();
         return;
      }

      String message = chatMessage.getText().toString();
      if (StringUtils.isBlank(message)) return;

      LoadComponentEvent e = new LoadComponentEvent(InteractiveListEntry.class, componentRef);
      InteractiveListEntry entry = new InteractiveListEntry();
      entry.setSenderName(getNickname());
      entry.setMessage(message);
      e.args.add(entry);
      application.getEventBus().post(e);

      // The field is cleared as soon as the event is posted, before the server has answered.
      chatMessage.setText("");
   }


   @Override
   public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

   }

   @Override
   public void onHideCustomView() {

   }

   @Override
   public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

   }

   @Override
   public WebView getWebView() {
      return webView;
   }

   @Override
   public List<String> getContextCookies() {
      // Only the nickname cookie is returned here, without the device id that was sent when the
      // page loaded.
      String nickname = getNickname();
      String cookie = "nickname=" + nickname;
      return Collections.singletonList(cookie);
   }

   @Override
   public boolean handleBackPressed() {
      return false;
   }

   private void showNicknameDialog() {
      final EditText nickname = new EditText(getActivity());
      // The field starts empty rather than showing the default nickname.
      nickname.setText(isNicknameSet() ? getNickname() : "");
      new AlertDialog.Builder(getActivity(), R.style.gbaDialogStyle)
            .setTitle("Nickname")
            .setView(nickname)
            .setPositiveButton(R.string.default_ok, (dialog, which) -> {
               // Blank input leaves the stored nickname as it was. Other input is trimmed first,
               // so "  nick " is saved as "nick".
               if (StringUtils.isNotBlank(nickname.getText()))
                  Paper.book(componentRef).write(PREF_NICKNAME, nickname.getText().toString().trim());
            })
            .show();
   }

}
