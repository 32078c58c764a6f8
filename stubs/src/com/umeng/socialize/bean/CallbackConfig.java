/* Stand-in for the Umeng social SDK's callback types: the listener every share callback is. */
package com.umeng.socialize.bean;

public class CallbackConfig {
    public interface ICallbackListener {
    }
}
