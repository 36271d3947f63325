/*
 * Names two directions, vertical and horizontal, as a plain enum.
 */
package brinovex.com.prime.screens.detailticketview

enum class Orientation {
    VERTICAL, HORIZONTAL
}
