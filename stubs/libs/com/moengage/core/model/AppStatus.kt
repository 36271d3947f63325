// Stand-in for the MoEngage SDK's AppStatus enum (not served by the registries here): only the
// constants this app uses.
package com.moengage.core.model

enum class AppStatus {
    INSTALL,
    UPDATE
}
