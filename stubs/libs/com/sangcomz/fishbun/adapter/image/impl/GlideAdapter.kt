// Stand-in for the FishBun image picker's GlideAdapter (not served by the registries here): only
// the no-argument constructor this app calls.
package com.sangcomz.fishbun.adapter.image.impl

class GlideAdapter
