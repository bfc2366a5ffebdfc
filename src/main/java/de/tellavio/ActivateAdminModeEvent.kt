package de.tellavio

/**
 * Posted after a successful admin sign-in; tells whether the app switcher is enabled for the admin.
 */
class ActivateAdminModeEvent(val appswitcherEnabled: Boolean)
