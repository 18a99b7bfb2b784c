// Stand-in for EssentialsX's com.earth2me.essentials.User: one player's Essentials data, kept in memory here.
package com.earth2me.essentials;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class User {
    private final UUID id;
    private final List<String> homes = new CopyOnWriteArrayList<>();
    private volatile boolean afk;
    private volatile boolean muted;
    private volatile String jail;
    private volatile int mailAmount;

    public User(UUID id) {
        this.id = id;
    }

    public UUID getUUID() {
        return id;
    }

    public boolean isAfk() {
        return afk;
    }

    public void setAfk(boolean afk) {
        this.afk = afk;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isJailed() {
        return jail != null;
    }

    /** The jail's name, or null. */
    public String getJail() {
        return jail;
    }

    public void setJail(String jail) {
        this.jail = jail;
    }

    /** The live list of home names. */
    public List<String> getHomes() {
        return homes;
    }

    public int getMailAmount() {
        return mailAmount;
    }

    public void setMailAmount(int mailAmount) {
        this.mailAmount = mailAmount;
    }
}
