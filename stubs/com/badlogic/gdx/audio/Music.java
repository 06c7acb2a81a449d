// Stand-in for the game framework's Music: playing state only, no audio output.
package com.badlogic.gdx.audio;

public class Music {
    public boolean playing, paused, looping;
    public float volume = 1f;

    public void play() {
        playing = true;
        paused = false;
    }

    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    public void stop() {
        playing = false;
        paused = false;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
