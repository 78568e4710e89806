package com.priviria.android;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix for the served loopj 1.4.4 (robolectric.properties): its ResponderHandler, which delivers a reply
 * on the main looper, holds the AsyncHttpResponseHandler only in a WeakReference, and nothing else holds it
 * once the request thread is done; a garbage collection before the main looper runs drops the reply without a
 * trace (onSuccess, onFailure and onFinish never run). This shadow holds it as long as the handler lives.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
    @RealObject private Object realHandler;
    /**
     * Strong reference that keeps the responder reachable for as long as this ResponderHandler
     * lives, beside loopj's WeakReference.
     */
    private AsyncHttpResponseHandler responder;

    @Implementation
    protected void __constructor__(AsyncHttpResponseHandler responder) {
        this.responder = responder;
        // The real constructor still runs, so the handler works as loopj builds it. The shadow
        // only adds the field above.
        Shadow.invokeConstructor(realHandler.getClass(), realHandler, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
    }
}
