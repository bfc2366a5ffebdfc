package de.tellavio

import de.lorvenix.gba.component.GbaMainActivity
import de.lorvenix.portal.dto.ProjectMetadata

/**
 * Asks the application to switch to the app of the given metadata; the main activity restarts.
 */
class AppSwitchRequest(val metadata: ProjectMetadata, val mainActivity: GbaMainActivity)
