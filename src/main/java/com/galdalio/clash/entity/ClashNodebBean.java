package com.galdalio.clash.entity;

/**
 * One node of the node list. The list comes as a JSON array whose items are JSON strings, each a
 * serialized node (Gson maps it onto these fields); the first entry of the list shown is the
 * "automatic" entry built in code.
 */
public class ClashNodebBean {
    private String name;
    private String group;
    private String server;
    private int type;
    private String country;
    private String icon;
    private int delay;
    private boolean auto;

    public ClashNodebBean(String name, String group, String server, int type, String country,
            String icon, int delay, boolean auto) {
        this.name = name;
        this.group = group;
        this.server = server;
        this.type = type;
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
        return "ClashNodebBean{name='" + name + "', group='" + group + "', server='" + server
                + "', type=" + type + ", country='" + country + "', icon='" + icon + "', delay="
                + delay + ", auto=" + auto + '}';
    }
}
