/*
 * Stores report records locally and later uploads them to a server. sendRecord and sendRecords
 * only save records to RecordStore and return whether the save succeeded. syncRecords drains the
 * store in up to ten rounds: it sends each record of one loaded list with its own GET and the
 * other list as one POST, then deletes whatever the server accepts. Server replies are JSON with
 * an int code c, where 0, -1000 and -1001 all count as accepted. For single records, timestamps in
 * the reply are saved to StateStore.
 */
package net.evlara.android.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上报发送，将上报内容发送给服务器
 */
public class ReportSender {

    /**
     * 同步上报记录, 将未同步的记录同步到服务器, 并且更新状态
     */
    public static synchronized void syncRecords(Context context) {
        RecordStore store;
        try {
            // If the store cannot be obtained, nothing is synced.
            store = RecordStore.getInstance(context);
        } catch (Throwable e) {
            return;
        }
        // Each round loads again from the store, so records deleted in an earlier round are not
        // sent twice; empty but non-null lists do not end the loop, only two null loads do.
        for (int i = 0; i < 10; i++) {  // 最多同步10轮
            try {
                List<ReportRecord> singleRecords = store.load(1, 20);
                List<ReportRecord> batchRecords = store.load(2, 50);

                if (singleRecords == null && batchRecords == null) {
                    break;
                }

                // 逐条上报
                if (singleRecords != null && singleRecords.size() > 0) {
                    for (int j = 0; j < singleRecords.size(); j++) {
                        ReportRecord r = singleRecords.get(j);

                        // A record is deleted only after the server accepts it; a failed one stays
                        // stored.
                        boolean uploaded = updateStateFromServer(context, r);

                        if (uploaded) {
                            store.delete(r);
                        }
                    }
                }

                // 批量上报
                if (uploadBatch(context, batchRecords)) {
                    store.delete(batchRecords);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 上报记录信息, 将上报记录储存到本地
     */
    public static boolean sendRecords(Context context, List<ReportRecord> recordList) {
        // Returns false when the list is null or the store throws; nothing is uploaded here.
        boolean sended = false;
        try {
            if (recordList != null) {
                RecordStore store = RecordStore.getInstance(context);
                sended = store.save(recordList);
            }
        } catch (Throwable e) {
        }
        return sended;
    }

    /**
     * 上报记录信息, 将上报记录储存到本地
     */
    public static synchronized boolean sendRecord(Context context, ReportRecord record) {
        boolean sended = false;
        try {
            if (record != null) {
                List<ReportRecord> list = new ArrayList<ReportRecord>(1);
                list.add(record);
                RecordStore store = RecordStore.getInstance(context);
                sended = store.save(list);
            }
        } catch (Throwable e) {
        }
        return sended;
    }

    /**
     * 批量上报
     */
    private static boolean uploadBatch(Context context, List<ReportRecord> records) {
        boolean uploaded = false;
        if (records != null && records.size() > 0) {
            try {
                long ms = System.currentTimeMillis();

                StringBuilder sbRecords = new StringBuilder();
                for (int i = 0; i < records.size(); i++) {
                    ReportRecord r = records.get(i);
                    if (r != null) {
                        // Age of the record in whole seconds, taken as an absolute value, e.g. now
                        // 1,000,000 ms and record time 995,500 ms give tsp=4.
                        long tsp = Math.abs((ms - r.getTime()));
                        if (sbRecords.length() > 0) {
                            sbRecords.append('\n');
                        }
                        // Each line is the record content followed by &tsp=age, and lines are
                        // joined with a newline.
                        sbRecords.append(r.getContent()).append("&tsp").append('=').append(tsp / 1000);
                    }
                }

                // A list holding only null entries sends nothing and counts as not uploaded.
                if (sbRecords.length() <= 0) {
                    return false;
                }

                String response = HttpHelper.post(context, UrlBuilder.batchUrl(), sbRecords.toString().getBytes("UTF-8"));
                if (response == null) {
                    return false;
                }

                JSONObject resp = new JSONObject(response);
                int code = resp.getInt("c");

                // -1000 and -1001 also count as uploaded, so those records are deleted and not
                // sent again.
                if (code == 0) {
                    // 状态码0：请求成功
                    uploaded = true;
                } else if (code == -1000 || code == -1001) {
                    uploaded = true;
                }
            } catch (Throwable e) {
            }
        }
        return uploaded;
    }

    /**
     * 更新服务器的记录
     */
    private static boolean updateStateFromServer(Context context, ReportRecord record) {
        boolean updated = false;
        if (record != null) {
            try {
                // Record content is appended unescaped to the record URL.
                String url = UrlBuilder.recordUrl() + record.getContent();
                String response = HttpHelper.get(context, url);
                if (response == null) {
                    return updated;
                }

                JSONObject resp = new JSONObject(response);
                int code = resp.getInt("c");

                if (code == 0) {
                    // 状态码0：请求成功获取到数据
                    long time = 0;
                    long fetchTime = 0;
                    // A missing or unreadable ts or ft leaves that value at 0, which skips its
                    // state update but still counts the record as uploaded.
                    try {
                        if (!resp.isNull("ts")) {
                            time = resp.getLong("ts");
                        }

                        if (!resp.isNull("ft")) {
                            fetchTime = resp.getLong("ft");
                        }
                    } catch (Throwable e) {
                    }

                    // Set before the StateStore work, so a failure while saving states does not
                    // stop the record from being deleted.
                    updated = true;
                    try {
                        StateStore store = StateStore.getInstance(context);
                        List<ServerState> list = null;
                        // ts and ft arrive in seconds and are stored in milliseconds, e.g. ts=120
                        // becomes 120000; ts updates the type-2 ServerState for the record key and
                        // ft the type-1 one, reusing a stored entry when one is found.
                        if (time > 0) {
                            ServerState s = store.find(2, record.getKey());
                            if (s == null) {
                                s = new ServerState();
                                s.setType(2);
                                s.setKey(record.getKey());
                            }
                            s.setTime(time * 1000);
                            if (list == null) {
                                list = new ArrayList<ServerState>();
                            }
                            list.add(s);
                        }
                        if (fetchTime > 0) {
                            ServerState s = store.find(1, record.getKey());
                            if (s == null) {
                                s = new ServerState();
                                s.setType(1);
                                s.setKey(record.getKey());
                            }
                            s.setTime(fetchTime * 1000);
                            if (list == null) {
                                list = new ArrayList<ServerState>();
                            }
                            list.add(s);
                        }
                        // Both states are saved in one call, and nothing is saved when neither
                        // value was positive.
                        if (list != null) {
                            store.save(list);
                        }
                    } catch (Throwable e) {
                    }
                } else if (code == -1000 || code == -1001) {
                    updated = true;
                }
            } catch (Throwable e) {
            }
        }
        return updated;
    }
}
