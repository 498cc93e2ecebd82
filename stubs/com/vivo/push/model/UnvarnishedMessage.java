// Stand-in for the vivo push SDK (com.vivo.push): a pass-through message of the vivo push service, built by
// OpenClientPushMessageReceiver from the broadcast that delivers it.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private final String m_strMessage;

    public UnvarnishedMessage(String message) {
        m_strMessage = message;
    }

    public String getMessage() { return m_strMessage; }
}
