/*
 * Plays music and sound effects through a single Player, so starting any track replaces whatever
 * was loaded. play checks the mute flag for the kind of sound. load builds and prefetches a player
 * for the track unless the same one is still open, and startPlayback starts it and sets the shared
 * playing flag. The player reports back through playerUpdate, which restarts looping tracks at end
 * of media, and release tears the player down.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener {
    private Player player;    
    private boolean looping = false;
    public static boolean playing = false;
    private int currentIndex = -1;
    private String[] mimeTypes = new String[]{"audio/midi", "audio/x-wav"};
    private String[] trackPaths = new String[]{"/back.mid", "/vic.mid", "/fail.mid", "/buy.mid", "/catch.wav", "/bom.mid"};
    /**
     * Picks each track's entry in mimeTypes; only /catch.wav uses the WAV type.
     */
    private int[] trackMimeIndex = new int[]{0, 0, 0, 0, 1, 0};
    public static boolean musicMuted;
    public static boolean soundMuted;
    
    public final void setMusicMuted(boolean muted) {
        musicMuted = muted;
        if(muted) {
            this.release();
        }
    }
    
    public static void setSoundMuted(boolean muted){
        soundMuted = muted;
    }

    private void load(int index, boolean loop) {
        // A new player is built when the track differs, none exists, or the old one was closed;
        // otherwise the loaded one is reused.
        if(this.currentIndex != index || this.player == null || this.player.getState() == Player.CLOSED) {
            this.release();
            this.currentIndex = index;
            String path = this.trackPaths[index];

            try {
                InputStream stream = this.getClass().getResourceAsStream(path);
                this.player = Manager.createPlayer(stream, this.mimeTypes[this.trackMimeIndex[index]]);
                this.looping = loop;
                this.player.addPlayerListener(this);
                this.player.realize();
                this.player.prefetch();
                stream.close();
                System.gc();
            } catch (Exception e){
                if(playing){
                    playing = false;
                }
                e.printStackTrace();
            }
        } else {//same track already loaded: only log its state
            System.out.println(new StringBuffer().append(" Audio.getState()=").append(this.player.getState()).append(" Player.STARTED=").append(Player.STARTED).append(" Player.PREFETCHED=").append(Player.PREFETCHED).append(" Player.UNREALIZED=").append(Player.UNREALIZED).append(" Player.REALIZED=").append(Player.REALIZED).toString());                        
        }
        
    }
   
    private void startPlayback() {
        if(this.currentIndex != -1) {       //play now
            try {
                this.player.start();
                if(playing){
                    return;
                }
                playing = true;
            } catch (Exception e){
                if(playing){
                    playing = false;
                }
                e.printStackTrace();
            }
        } else {        //nothing loaded
            if(playing){
                playing = false;
            }
        }
        
    }

    public final void play(int index, boolean loop, boolean soundEffect) {
        // Music obeys musicMuted and effects obey soundMuted; a muted request does nothing and
        // leaves the current player untouched.
        if(!soundEffect && !musicMuted){
            this.load(index, loop);
            this.currentIndex = index;
            this.looping = loop;
            this.startPlayback();
        }else if(soundEffect && !soundMuted){
            this.load(index, loop);
            this.currentIndex = index;
            this.looping = loop;
            this.startPlayback();
        }        

    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if(this.looping) {
            // Looping is done by restarting the same player whenever it reports end of media.
            if(event == PlayerListener.END_OF_MEDIA) {
                this.startPlayback();
            }

        } else if(event == PlayerListener.END_OF_MEDIA) {
            if(playing) {
                playing = false;
            }
        }

    }
    
    public final void release() {
        if(this.player != null) {
            try {
                if(this.looping) {
                    this.player.removePlayerListener(this);
                }
                // The checks run in order so one call steps down the states: a started player
                // stops to PREFETCHED, is deallocated to REALIZED, then is closed.
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                }
                if(this.player.getState()== Player.PREFETCHED) {
                    this.player.deallocate();
                }
                if(this.player.getState()== Player.REALIZED || this.player.getState()== Player.UNREALIZED) {
                    this.player.close();
                }

                this.player = null;
                // Resetting the index forces the next load to build a new player.
                this.currentIndex = -1;
                this.looping = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(playing) {
            playing = false;
        }
    }

}
