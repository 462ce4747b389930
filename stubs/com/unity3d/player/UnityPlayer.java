// Stand-in for the Unity player: UnitySendMessage prints what reaches Unity and keeps the messages in `sent`.
package com.unity3d.player;

import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** Every message passed to UnitySendMessage, in order. */
    public static final CopyOnWriteArrayList<String> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(message);
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
