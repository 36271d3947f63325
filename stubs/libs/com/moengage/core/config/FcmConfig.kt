// Stand-in for the MoEngage SDK's FcmConfig (not served by the registries here): only the
// constructor this app calls, with the parameter name it passes.
package com.moengage.core.config

class FcmConfig(isAnalyticsEnabled: Boolean)
