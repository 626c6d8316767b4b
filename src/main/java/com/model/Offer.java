/*
 * Holds one offer as values fixed at construction: id, display name, package to install, click
 * link, coin reward and image link, with read-only getters. The tests compare offers by id,
 * package name, coins, link and image link.
 */
package com.model;

public class Offer {
    private int id;
    private String name;
    private String packageName;
    private String link;
    private int coins;
    private String imageLink;
    private double payout;

    public Offer(int id, String name, String packageName, String link, int coins, String imageLink, double payout) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.link = link;
        this.coins = coins;
        this.imageLink = imageLink;
        this.payout = payout;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLink() {
        return link;
    }

    public int getCoins() {
        return coins;
    }

    public String getImageLink() {
        return imageLink;
    }
}
