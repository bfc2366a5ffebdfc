package de.tellavio.component.member

/**
 * Asks to associate this device's profile by an activation code; the message is shown on success.
 */
class ProfileActivationRequest(val code: String, val successMessageResId: Int)
