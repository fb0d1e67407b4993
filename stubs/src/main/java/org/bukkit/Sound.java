package org.bukkit;

// Stand-in for the game's sounds: a few, each with its minecraft: key.

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS("block.note_block.bass"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    UI_BUTTON_CLICK("ui.button.click");

    final String key;

    Sound(String key) { this.key = key; }
}
