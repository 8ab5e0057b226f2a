package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's ServerData: a server-list entry's name and address. */
public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
