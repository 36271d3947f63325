/*
 * String list whose remove_2 delegates to removeAt and returns the removed entry.
 */
package brinovex.com.prime.models

class WifiNetworksRes : ArrayList<String>(){
    fun remove_2(index: Int): String {
        return removeAt(index);
    }
}
