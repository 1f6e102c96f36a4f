package com.jirbo.adcolony;

/** Plain stand-in (see AdColony): the reward of a watched video. */
public class AdColonyV4VCReward {
    private final boolean success;
    private final String name;
    private final int amount;

    public AdColonyV4VCReward(boolean success, String name, int amount) {
        this.success = success;
        this.name = name;
        this.amount = amount;
    }

    public boolean success() {
        return this.success;
    }

    public String name() {
        return this.name;
    }

    public int amount() {
        return this.amount;
    }
}
