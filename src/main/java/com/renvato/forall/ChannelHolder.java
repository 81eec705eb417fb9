/*
 * Wraps one list of channels. setChannels stores the reference it is given rather than a copy.
 */
package com.renvato.forall;

import java.util.List;

public class ChannelHolder {
    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }
}
