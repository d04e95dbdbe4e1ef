/*
 * Operations on a queued sender: its offer result and a two-step resume.
 */
package app.channel;

import items.Item;

import markers.Marker;

public interface Send {
    void completeResumeSend();

    Object getOfferResult();

    Marker tryResumeSend(Item element);
}
