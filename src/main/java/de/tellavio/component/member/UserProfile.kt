package de.tellavio.component.member

import java.io.Serializable

/**
 * A user profile: sent with an activation code to associate it with this device.
 */
class UserProfile : Serializable {
    var id: String? = null
    var activationCode: String? = null
    var name: String? = null
}
