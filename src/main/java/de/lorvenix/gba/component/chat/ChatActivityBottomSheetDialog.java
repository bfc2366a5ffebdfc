/*
 * Each of the four buttons is tinted with the host's background color. On tap, a button closes the
 * sheet and then calls the matching listener method, and the host activity is that listener.
 */
package de.lorvenix.gba.component.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.lorvenix.R;

/**
 * The chat's choice of a picture or video to send: pick or take a photo, pick or record a video.
 * The host activity carries out the choice.
 */
public class ChatActivityBottomSheetDialog extends BottomSheetDialogFragment {

    public interface ChatActionSheetListener {
        int getBackgroundColor();

        void useExistingPhotoAction();

        void takePhotoAction();

        void useExistingVideoAction();

        void recordVideoAction();
    }

    private ChatActionSheetListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ChatActionSheetListener; any other host throws a
        // ClassCastException here.
        listener = (ChatActionSheetListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_action_sheet, container, false);
        choice(view, R.id.chat_action_use_photo, listener::useExistingPhotoAction);
        choice(view, R.id.chat_action_take_photo, listener::takePhotoAction);
        choice(view, R.id.chat_action_use_video, listener::useExistingVideoAction);
        choice(view, R.id.chat_action_record_video, listener::recordVideoAction);
        return view;
    }

    /**
     * The listener must already be set, so this runs only after onAttach.
     */
    private void choice(View sheet, int id, Runnable action) {
        View button = sheet.findViewById(id);
        button.setBackgroundColor(listener.getBackgroundColor());
        button.setOnClickListener(v -> {
            // Dismissing first closes the sheet before the host's action opens a picker or the
            // camera.
            dismiss();
            action.run();
        });
    }
}
