package net.evlara.android.report;

/**
 * One report kept in RecordStore until the server accepts it. Type 1 is sent on its own and keys
 * the server state that comes back; type 2 goes out in batches. The content is query text such as
 * "event=install&app=demo".
 */
public class ReportRecord {
    long id;
    private final int type;
    private final String key;
    private final String content;
    private final long time;

    public ReportRecord(int type, String key, String content) {
        this(0, type, key, content, System.currentTimeMillis());
    }

    ReportRecord(long id, int type, String key, String content, long time) {
        this.id = id;
        this.type = type;
        this.key = key;
        this.content = content;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    /**
     * When the record was made, in milliseconds.
     */
    public long getTime() {
        return time;
    }
}
