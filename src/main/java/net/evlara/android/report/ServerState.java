package net.evlara.android.report;

/**
 * A time the server gave back for a record key, in milliseconds: type 2 from the reply's "ts",
 * type 1 from its "ft".
 */
public class ServerState {
    private int type;
    private String key;
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
