// Stands in for the cocos2d-android engine's SoundEngine: only its paused and muted state,
// since the game plays nothing through it.
package org.cocos2d.sound;

public class SoundEngine {
    private static final SoundEngine engine = new SoundEngine();

    private boolean paused;
    private boolean muted;

    public static SoundEngine sharedEngine() {
        return engine;
    }

    public void pauseSound() {
        paused = true;
    }

    public void resumeSound() {
        paused = false;
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }
}
