/*
 * Plays short MIDI clips on a background thread. loadSounds reads one ".mid" resource per
 * non-empty name into midiData, creates and realizes a Player for each, then starts a thread that
 * runs run. Callers post an index with requestSound; the thread compares priorities, takes that
 * pre-realized Player out of players, prefetches and starts it, and closes the one it replaces.
 * Used players are never put back: each loop pass calls realizePlayers to rebuild missing ones
 * from midiData and to set retryDelay. requestedSound, playingSound and player are shared with
 * callers and changed under the lock on this instance; shutdown clears running so the loop ends
 * and closes what is left.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * <tt>MidiPlayer</tt>
 */
public final class MidiPlayer implements Runnable, PlayerListener {
    /**
     * Playerlistener
     */
    public final synchronized void playerUpdate(Player eventPlayer, String event, Object data) {
        // Stop and close events are ignored so a closed player is not closed again. Only the end of
        // the current player closes it, not that of a player it has replaced.
        if (event.equals("stopped") || event.equals("closed")) return;
        else if (event.equals("endOfMedia")) {
            // Only the player still held as current is closed, so an end event from a player that
            // was already replaced changes nothing; playingSound keeps its index.
            if (player != null && player == eventPlayer) {
                closePlayer(player);
                player = null;
            }
        }
    }

    /**
     * @return whether a sound is requested or playing
     */
    public final synchronized boolean hasSound() {
        if (requestedSound != -1) return true;
        if (player != null) return true;
        return false;
    }

    /**
     * Places the requested sound on the sound stack
     *
     * @param soundNumber
     */
    public final synchronized void requestSound(int soundNumber) {
        // Index -1 and any slot whose player is null are ignored, including a sound taken for
        // playing and not yet rebuilt; a newer request overwrites one the thread has not handled
        // yet.
        if (soundNumber == -1 || players[soundNumber] == null) return;
        requestedSound = soundNumber;
    }

    /**
     * Stops the current active sound
     */
    public final synchronized void stopCurrent() {
        try {
            requestedSound = playingSound = -1;

            if (player != null) {
                closePlayer(player);
                player = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Resets the sound
     */
    public final synchronized void resetSound() {
        try {
            requestedSound = playingSound = -1;

            if (player != null) {
                closePlayer(player);
                player = null;
            }
        } catch (Exception e) {

        }
    }

    private void closePlayer(Player target) {
        if (target != null) {
            try {
                target.close();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Runs the thread
     */
    public final void run() {
        while (running) {
            // Read before taking the lock, so a request is handled at most one sleep interval
            // after it is posted.
            if (requestedSound >= 0) {
                synchronized (this) {
                    try {
                        if (players[requestedSound] != null) {
                            int currentPriority = -1;
                            if (playingSound >= 0) currentPriority = soundPriorities[playingSound];

                            // Starts the request when nothing plays, when its priority is at least
                            // the current one, or when switching between sound 0 and any other.
                            // With the current table every request passes: 20 >= 20 between
                            // non-zero sounds, 0 >= 0 for sound 0 again, and the last two clauses
                            // cover 0 against 20.
                            if (player == null
                                    || soundPriorities[requestedSound]
                                    >= currentPriority
                                    || (playingSound == 0
                                    && requestedSound > 0)
                                    || (playingSound > 0
                                    && requestedSound == 0)) {
                                if (player != null) {
                                    closePlayer(player);
                                    ResourceUtil.sleep(50);
                                    player = null;
                                }

                                player = players[requestedSound];
                                // Removing the player from the table means a fresh one must be
                                // created and realized before this sound can be requested again.
                                players[requestedSound] = null;

                                boolean success = true;

                                try {
                                    player.prefetch();
                                } catch (Exception e) {
                                    success = false;
                                    closePlayer(player);
                                    player = null;
                                }

                                /**
                                 * Check prefetch successful
                                 */
                                if (success && player.getState() != 300) {
                                    success = false;
                                    closePlayer(player);
                                    player = null;
                                }

                                if (success) {
                                    // The listener is added only to a player that will start, so
                                    // its end of media clears player through playerUpdate.
                                    player.addPlayerListener(this);

                                    try {
                                        player.start();
                                    } catch (Exception e) {
                                        success = false;
                                        closePlayer(player);
                                        player = null;
                                    }

                                    if (success) playingSound = requestedSound;
                                }
                            }
                        }

                        // Cleared even when the request lost on priority or failed to start, so it
                        // is never retried.
                        requestedSound = -1;
                    } catch (Throwable t) {
                    }
                }
            }

            // Waits 16 ms normally, or 500 ms after a pass in which some player failed to realize.
            ResourceUtil.sleep(retryDelay);

            realizePlayers();
        }

        // After shutdown, every pre-realized player left in the table is closed and both
        // references are dropped.
        for (int i = midiData.length; --i >= 0;) {
            if (players[i] != null) closePlayer(players[i]);
        }
        players = null;
        player = null;
    }

    public final void vibrate2(int millis) {
        try {
            Display.getDisplay(MIDletBasic.instance).vibrate(millis);
        } catch (Exception e) {

        }
    }

    /**
     * realize players
     */
    public final void realizePlayers() {
        // Only slots with data and no player are rebuilt. A createPlayer failure leaves the slot
        // null and is not counted, so on its own it does not change retryDelay; if nothing needed
        // work, the delay also stays as it was.
        int realizeFails = 0;
        int realizeSuccess = 0;

        for (int i = midiData.length; --i >= 0;) {
            if (players[i] == null && midiData[i] != null) {
                try {
                    players[i] = Manager.createPlayer(new ByteArrayInputStream
                            (midiData[i]), "audio/midi");
                } catch (Exception e) {
                    players[i] = null;
                    continue;
                }

                try {
                    players[i].realize();
                    realizeSuccess++;
                } catch (Exception e) {
                    closePlayer(players[i]);
                    players[i] = null;
                    realizeFails++;
                }
            }
        }

        // Example: one failed realize gives 500 ms even if others succeeded; only successes give
        // 16 ms.
        if (realizeFails > 0) retryDelay = 500;
        else if (realizeSuccess > 0) retryDelay = 16;
    }

    /**
     * Loads the sounds
     */
    public final void loadSounds() {
        // An empty name leaves its midiData slot null, so that index never gets a player and
        // requestSound ignores it.
        midiData = new byte[soundNames.length][];

        for (int i = soundNames.length; --i >= 0;) {
            if (soundNames[i].length() == 0) continue;

            midiData[i] = ResourceUtil.readResource
                    (soundNames[i] + ".mid");
        }

        players = new Player[midiData.length];

        realizePlayers();

        // Each call starts another thread on this same instance.
        new Thread(this).start();
    }

    public final void shutdown() {
        stopCurrent();

        // The loop notices this after its current sleep and realize pass and then runs its
        // cleanup.
        running = false;
    }

    /**
     * MIDI resource names
     */
    public static final String[] soundNames = {"intro", "mtwin", "mtlose",
            "auctionlose", "auctionpass", "auctionbid", "auctionwin", "click",
            "zoomout", "phase1auction", "phase2build", "phase3manage",
            "phase4summary", "randomizer", "uineg", "uipoz", "zoomin"};

    /**
     * Priority of each sound
     */
    public static final int[] soundPriorities = {0, 20, 20, 20, 20, 20, 20,
            20, 20, 20, 20, 20, 20, 20, 20, 20, 20};

    /**
     * midiData
     */
    public byte[][] midiData;

    /**
     * Index waiting for the thread, or -1 when none is pending.
     */
    public int requestedSound = -1;

    /**
     * Index of the sound last started; -1 after a stop or reset.
     */
    public int playingSound = -1;

    /**
     * running
     */
    public boolean running = true;

    /**
     * player
     */
    public Player player;

    /**
     * players
     */
    public Player[] players;

    /**
     * Integer division, so 16 ms.
     */
    public int retryDelay = 1000 / 60;
}
