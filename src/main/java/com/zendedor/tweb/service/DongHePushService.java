/*
 * Subclasses the push SDK's PushService unchanged, giving the app its own service class.
 */
package com.zendedor.tweb.service;

import com.igexin.sdk.PushService;

public class DongHePushService extends PushService {
}
