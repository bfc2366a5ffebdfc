package de.lorvenix.gba.component.chat;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.InteractiveListEntry;

/**
 * Sends the entry in args[0] to the interactive list componentRef; the entry is handed back once
 * the server has it, and not at all when it failed.
 */
public class InteractiveListEntryLoader extends AbstractComponentLoader<InteractiveListEntry> {

    public InteractiveListEntryLoader() {
        super(InteractiveListEntry.class);
    }

    @Override
    protected InteractiveListEntry loadComponent(LoadComponentEvent event) throws Exception {
        InteractiveListEntry entry = (InteractiveListEntry) event.args.get(0);
        return Tellavio.getTellavioAPI().postInteractiveListEntry(event.componentRef, entry).execute().isSuccessful() ? entry : null;
    }
}
