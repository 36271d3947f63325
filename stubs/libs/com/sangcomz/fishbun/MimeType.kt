// Stand-in for the FishBun image picker's MimeType enum (not served by the registries here): only
// the constant this app uses.
package com.sangcomz.fishbun

enum class MimeType {
    GIF
}
