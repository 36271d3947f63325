// Stand-in for the MoEngage SDK's event Properties class (not served by the registries here):
// only the members this app calls. Attributes are not kept, as no event is sent.
package com.moengage.core

class Properties {

    fun addAttribute(name: String, value: String): Properties = this
}
