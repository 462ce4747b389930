package com.norrono.unitysdk;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a plug-in's answer to Unity: the C# side's callback id and the text, as "id|text".
 */
public class UnityBridge {

    public static final String GAME_OBJECT = "NativeBridge";
    public static final String METHOD = "OnNativeMessage";
    private static final UnityBridge INSTANCE = new UnityBridge();

    public static UnityBridge getInstance() {
        return INSTANCE;
    }

    public void sendMessage(int id, String text) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, id + "|" + text);
    }
}
