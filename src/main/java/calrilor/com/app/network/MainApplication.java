/*
 * Application subclass that exposes the login-check endpoint path as a static, non-final string.
 */
package calrilor.com.app.network;

import android.app.Application;

public class MainApplication extends Application {


    static public String checkLoginPage = "checklogin.php";


}
