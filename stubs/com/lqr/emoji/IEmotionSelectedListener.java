package com.lqr.emoji;

/**
 * Stand-in for LQREmojiLibrary's IEmotionSelectedListener (com.lqr.emoji, not served): told the
 * emoji chosen in an EmotionLayout ("/DEL" for the delete key when no input is attached).
 */
public interface IEmotionSelectedListener {

    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath);
}
