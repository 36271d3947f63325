/*
 * Callback contract through which an implementer receives one string value.
 */
package brinovex.com.prime.utils;

public interface OtpDialogInterface {

    public void onReturnValue(String value);
}
