package com.alvaza;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The device's sound effects, counted: Robolectric's audio manager plays none.
 */
@Implements(AudioManager.class)
public class SoundEffects extends ShadowAudioManager {
    static int played = 0;

    @Implementation
    protected void playSoundEffect(int effectType, float volume) {
        played++;
    }
}
