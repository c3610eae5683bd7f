/* Stand-in: common type of the YouZan shop SDK events that YouzanBrowser.subscribe takes. */
package com.youzan.androidsdk.event;

public abstract class Event {
}
