package com.android.objects;

/** One sticker in the emoji picker: its UIL uri and whether it is picked. */
public class EmojiObject {
    public String emoji_path;
    public boolean isSelected;
}
