/*
 * Lets a background task report that it finished, passing an integer option code.
 */
package in.co.belrato.bll;

public interface CallbackInterface {

    void onCompleted(int option);
}
