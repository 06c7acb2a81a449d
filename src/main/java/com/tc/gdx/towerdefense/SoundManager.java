/*
 * Plays background music and sound effects through one libGDX AssetManager, caching loaded assets.
 * loadMusic loads a track synchronously, caches it and starts it looping; only one track is
 * current at a time. playEffect queues effects, and playPendingEffects plays the queue as a batch,
 * so a name queued several times before a flush plays once. releaseAll stops the effects, unloads
 * every asset and empties all caches.
 */
package com.tc.gdx.towerdefense;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public final class SoundManager {
    /**
     * Stays within 0 to 1, because setMusicVolume clamps every value it stores.
     */
    static float musicVolume = 1f;
    static float effectVolume = 1f;
    static boolean musicMuted;
    /**
     * While either flag is set, playPendingEffects plays nothing and keeps its queue.
     */
    static boolean effectsPaused;
    static boolean soundPaused = false;

    static String effectFiles[] = {
            "boss_come.mp3", "boss_dead.mp3", "button.mp3", "dead.mp3", "dizzy.mp3",
            "droptower.mp3", "entermenu.mp3", "fail.mp3", "fly_dead.mp3", "goldtower.mp3",
            "hit_douzi.mp3", "hit_firenova.mp3", "hit_nova.mp3", "hit_sanyecao.mp3", "hit.mp3",
            "hurthome.mp3", "readygo.mp3", "sell.mp3", "showcard.mp3", "sound_bingwandou.mp3",
            "sound_dianji.mp3", "sound_duochongjian.mp3", "sound_jiguang.mp3", "sound_lajiao.mp3", "sound_mogu.mp3",
            "sound_wandou.mp3", "sound_yumi.mp3", "towermenu.mp3", "update.mp3", "win.mp3",
            "xiaoguowu.mp3"};
    public static String musicName;
    private static Music currentMusic;
    /**
     * Music is cached under its full "sound/" path, while effectCache uses the bare file name.
     */
    static HashMap musicCache = new HashMap();
    private static HashMap effectCache = new HashMap();
    private static HashMap effectIds = new HashMap();
    static AssetManager assets = new AssetManager();

    private static Vector pendingEffects = new Vector();

    static String[] preloadFiles = {
            "boss_come.mp3", "boss_dead.mp3", "button.mp3", "dead.mp3",
            "droptower.mp3", "entermenu.mp3", "fail.mp3", "fly_dead.mp3", "goldtower.mp3",
            "hurthome.mp3", "readygo.mp3", "sell.mp3", "showcard.mp3",
            "towermenu.mp3", "update.mp3", "win.mp3", "xiaoguowu.mp3"};

    public static float setMusicVolume(float volume) {
        // For example, 1.5 becomes 1 and -0.2 becomes 0. The clamped value is stored even when no
        // music is loaded, and playMusic applies it later.
        musicVolume = Math.max(0, volume);
        musicVolume = Math.min(musicVolume, 1);
        if (currentMusic != null) {
            currentMusic.setVolume(musicVolume);
            System.out.println("设置音乐音量:" + musicVolume);
        }
        return musicVolume;
    }

    public static void playMusic() {
        if (currentMusic != null) {
            currentMusic.setVolume(musicVolume);
            currentMusic.setLooping(true);
            currentMusic.play();
        }
    }

    public static void loadMusic(String soundName) {
        musicName = soundName;
        String sndPath = "sound/" + soundName;
        currentMusic = (Music) musicCache.get(sndPath);
        System.out.println("loadMusic:" + (currentMusic == null));
        if (currentMusic == null) {
            System.out.println("加载音乐：" + soundName);
            assets.load(sndPath, Music.class);
            // finishLoading blocks until the asset is loaded, so the get below returns it.
            assets.finishLoading();
            musicCache.put(sndPath, assets.get(sndPath, Music.class));
            currentMusic = (Music) musicCache.get(sndPath);
        }
        playMusic();
    }

    public static void stopMusic() {
        if (currentMusic != null) {
            currentMusic.stop();
            // With currentMusic null, playMusic, setMusicVolume and pauseMusic leave playback
            // alone until the next loadMusic.
            currentMusic = null;
        }
    }

    public static void loadEffect(String soundName) {
        String sndPath = "sound/" + soundName;
        // The lookup uses the bare name, matching the key put below, while the AssetManager uses
        // the full path.
        Sound sound = (Sound) effectCache.get(soundName);
        if (sound == null) {
            assets.load(sndPath, Sound.class);
            assets.finishLoading();
            effectCache.put(soundName, assets.get(sndPath, Sound.class));
        }
    }

    public static void toggleMute() {
        musicMuted = !musicMuted;
        // Unmuting always restores volume 1, so an earlier volume is lost: 0.5, then mute, then
        // unmute gives 1.
        if (musicMuted)
            setMusicVolume(0);
        else
            setMusicVolume(1);
    }

    public static void playEffect(String soundName) {
        // The first call for an uncached name only loads the effect and queues nothing, so that
        // call makes no sound. Later calls queue it.
        if (effectCache.get(soundName) == null) {
            System.out.println("加载音效 soundName：" + soundName);
            loadEffect(soundName);
        } else {
            if (!pendingEffects.contains(soundName)) {
                pendingEffects.add(soundName);
            }
        }
    }

    public static void toggleEffectsPaused() {
        effectsPaused = !effectsPaused;
    }

    public static void playPendingEffects() {
        if (soundPaused || effectsPaused)
            return;
        for (int i = 0; i < pendingEffects.size(); i++) {
            String name = (String) pendingEffects.elementAt(i);
            ((Sound) effectCache.get(name)).play(effectVolume);
        }
        // The queue is emptied only after every queued effect has played.
        pendingEffects.removeAllElements();
    }

    public static void pauseMusic() {
        if (currentMusic != null) {
            currentMusic.pause();
            // effectIds maps a sound instance id to its effect name, and each tracked instance is
            // muted by id. This happens only when music is loaded.
            for (Map.Entry e : (Set<Map.Entry>) effectIds.entrySet()) {
                ((Sound) effectCache.get(e.getValue())).setVolume((Long) e.getKey(), 0);
            }
        }
    }

    public static void releaseAll() {
        for (Iterator iter = musicCache.values().iterator(); iter.hasNext(); ) {
            Music music = (Music) iter.next();
            if (assets.getAssetFileName(music) != null) {
                assets.unload(assets.getAssetFileName(music));
            }
        }
        Collection effects = effectCache.values();
        for (Iterator iter = effects.iterator(); iter.hasNext(); ) {
            Sound sound = (Sound) iter.next();
            // Every cached effect is stopped before any is unloaded.
            sound.stop();
        }
        effects = effectCache.values();
        for (Iterator iter = effects.iterator(); iter.hasNext(); ) {
            Sound sound = (Sound) iter.next();
            assets.unload(assets.getAssetFileName(sound));
        }
        musicCache.clear();
        effectCache.clear();
        effectIds.clear();
        // currentMusic is only nulled here, not stopped; its asset was unloaded in the first loop.
        currentMusic = null;
        System.out.println("释放声音资源");
    }

    /**
     * preloadFiles is a subset of effectFiles; the remaining effects load on their first playEffect
     * call.
     */
    public static void preloadEffects() {
        for (int i = 0; i < preloadFiles.length; i++) {
            loadEffect(preloadFiles[i]);
        }
    }
}
