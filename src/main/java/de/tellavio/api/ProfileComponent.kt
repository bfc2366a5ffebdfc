package de.tellavio.api

import de.lorvenix.portal.dto.component.Component

/**
 * Profile component: the profile page of this device's user.
 */
class ProfileComponent : Component() {
    var profileUrl: String? = null
}
