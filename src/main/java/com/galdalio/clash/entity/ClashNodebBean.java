package com.galdalio.clash.entity;

/**
 * One node of the node list. The list comes as a JSON array whose items are JSON strings, each a
 * serialized node as the VPN layer publishes it (name, proxy type, server, port, delay: Gson maps
 * it onto these fields); the first entry of the list shown is the
 * "automatic" entry built in code.
 */
public class ClashNodebBean {
    private String name;
    private String type;
    private String server;
    private int port;
    private String country;
    private String icon;
    private int delay;
    private boolean auto;

    public ClashNodebBean(String name, String type, String server, int port, String country,
            String icon, int delay, boolean auto) {
        this.name = name;
        this.type = type;
        this.server = server;
        this.port = port;
        this.country = country;
        this.icon = icon;
        this.delay = delay;
        this.auto = auto;
    }

    public String getName() {
        return name;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public String toString() {
        return "ClashNodebBean{name='" + name + "', type='" + type + "', server='" + server
                + "', port=" + port + ", country='" + country + "', icon='" + icon + "', delay="
                + delay + ", auto=" + auto + '}';
    }
}
