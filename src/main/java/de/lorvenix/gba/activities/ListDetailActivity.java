package de.lorvenix.gba.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.lorvenix.R;
import de.lorvenix.gba.component.ListDetailFragment;
import de.lorvenix.portal.dto.ListEntry;

/**
 * Shows one list entry (or any page opened from web content) in a ListDetailFragment. A nav://
 * link inside it finishes with the component to switch to as the "componentId" result.
 */
public class ListDetailActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        ListEntry entry = (ListEntry) getIntent().getSerializableExtra("listEntry");
        setTitle(entry.getTitle());
        if (savedInstanceState == null) {
            ListDetailFragment fragment = new ListDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("listEntry", entry);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    public void finishAndSwitchToComponent(String componentId) {
        setResult(RESULT_OK, new Intent().putExtra("componentId", componentId));
        finish();
    }

    /**
     * A page opened from this one asked to switch component: pass it on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && data != null && data.getStringExtra("componentId") != null)
            finishAndSwitchToComponent(data.getStringExtra("componentId"));
    }
}
