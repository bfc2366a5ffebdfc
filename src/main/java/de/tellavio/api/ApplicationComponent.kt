package de.tellavio.api

import de.lorvenix.portal.dto.component.Component

/**
 * Application component: a web application shown from its signed URL.
 */
class ApplicationComponent : Component() {
    var signedUrl: String? = null
}
