// Stand-in for the game framework's Sound: state only, no audio output. play(volume)
// answers a new id; plays counts the calls and volume is the last volume given.
package com.badlogic.gdx.audio;

public class Sound {
    private static long nextId;
    public int plays;
    public float volume;

    public long play(float volume) {
        plays++;
        this.volume = volume;
        return ++nextId;
    }

    /**
     * Does nothing here, while the framework stops every playing instance of the sound.
     */
    public void stop() {
    }

    public void setVolume(long soundId, float volume) {
        this.volume = volume;
    }
}
