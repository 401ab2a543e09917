/*
 * Sends queued Device messages to the panel in aggregate batches and collects the replies in
 * order. addMessage queues messages. sendAll repeatedly packs the messages from resultIndex onward
 * into one aggregate through the PanelConnection and sends it. It then appends the split reply
 * items to results, advancing resultIndex by the number of items. Replies are matched to queued
 * messages only by count, and callers read them back with getResultCount and getResult.
 */
package com.evtetra.utc.ats.connection;

import app.codec.Transport;
import app.core.Device;

import android.util.Log;

import com.evtetra.utc.areastatus.PanelConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageBatcher {
    private final PanelConnection panel;
    private final List<Device> pending = new ArrayList<Device>();
    private final List<Device> results = new ArrayList<Device>();
    /**
     * Index in pending of the first message not yet covered by a reply; each reply item advances
     * it by one.
     */
    private int resultIndex;
    /**
     * Only the names listed here can be packed; each code is passed to addItem with its message.
     */
    private final HashMap<String, Integer> messageCodes = new HashMap<String, Integer>();
    public MessageBatcher(PanelConnection panel) {
        this.panel = panel;
        initMessageCodes();
    }

    /**
     * If the first unanswered message is refused, the aggregate goes out empty, and the round is
     * decided by the reply's item count.
     */
    private Device buildAggregate() {
        final Transport aggregate = panel.openAggregate("call.Aggregate");
        // Packs from resultIndex, the first unanswered message, until the aggregate refuses an
        // item; the rest wait for the next round.
        for (int i = resultIndex; i < pending.size(); i++) {
            Device o = pending.get(i);
            if (o.getDescription().getText().equals("getSTAT.AREA")) {
                Log.i("UTC", "Message to add : " + o.getDescription().getText() + " Area: " + o.getValue("objectID", 0, Integer.class));
            } else {
                Log.i("UTC", "Message to add : " + o.getDescription().getText());
            }
            // A message with no aggregate code can't be packed; it ends the round like a full one.
            final Integer code = messageCodes.get(o.getDescription().getText());
            if (code == null || !aggregate.addItem(o, code)) {
                break;
            }
        }
        return aggregate.getAggregate();
    }

    private void initMessageCodes() {
        messageCodes.put("get.privileges", 9);
        messageCodes.put("getSTAT.AREA", 17);
    }

    public int getResultCount() {
        return results.size();
    }

    public Device getResult(int i) {
        return results.get(i);
    }

    public void addMessage(Device o) {
        pending.add(o);
    }

    public void sendAll() {
        resultIndex = 0;
        // Stops when every message is covered, when a send fails, or when a reply is empty. For
        // example, with 5 pending, an aggregate that takes 3 and a 3-item reply leave resultIndex
        // at 3, and the next round packs messages 3 and 4.
        while (resultIndex < pending.size()) {
            final Device aggregate = buildAggregate();
            final Device response;
            try {
                Log.i("UTC", "Sending to panel...");
                response = panel.sendRequest(aggregate);
            } catch (Exception e) {
                // A failed send ends sendAll without an error; results keep whatever earlier
                // rounds returned.
                break;
            }
            final Device[] items = panel.splitAggregate(response);
            Log.i("UTC", "Items after split : " + items.length);
            // A reply with no items would repeat the same round forever.
            if (items.length == 0) {
                break;
            }
            for (Device o : items) {
                Log.i("UTC", "Items in array : " + o.getDescription().getText());
                results.add(o);
                resultIndex++;
            }
        }
    }
}
