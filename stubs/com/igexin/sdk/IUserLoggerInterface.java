/* Stand-in for the Getui push client's debug logger callback (see PushManager). */
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}
