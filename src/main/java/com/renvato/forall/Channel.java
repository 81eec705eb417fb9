package com.renvato.forall;

import java.util.List;

/**
 * Mutable record for one parsed entry. ChannelAdapter shows a row's sub item only while favorite
 * is true.
 */
public class Channel  {
    private String name;
    private boolean favorite;
    /**
     * Filled from "@"-fields 1 and 3 to 9 of the entry title; field 2 goes into groups instead.
     */
    private String streamId,categoryId,epgChannelId,iconUrl,streamKind,extension,displayInfo,extraInfo;
    /**
     * Every channel from one parse shares this list object, so it holds the rows of all entries,
     * not just this one.
     */
    public List<List<String>> groups;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroups(List<List<String>> groups) {
        this.groups = groups;
    }

    public List<List<String>> getGroups() {
        return groups;
    }


    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }


    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return  categoryId;
    }

    public void setStreamKind(String streamKind) {
        this.streamKind = streamKind;
    }

    public String getStreamKind() {
        return streamKind;
    }


    public void setEpgChannelId (String name) {
        this.epgChannelId = name;
    }

    public String getEpgChannelId () {
        return epgChannelId;
    }

    public void setExtension (String url) {
        this.extension = url;
    }

    public String getExtension () {
        return extension;
    }


    public void setDisplayInfo (String title) {
        this.displayInfo = title;
    }

    public String getDisplayInfo () {
        return displayInfo;
    }


    public void setExtraInfo (String name) {
        this.extraInfo = name;
    }

    public String getExtraInfo () {
        return extraInfo;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

}
